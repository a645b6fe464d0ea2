// Stand-in for Fabric Loader's EnvType; a stand-in.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
