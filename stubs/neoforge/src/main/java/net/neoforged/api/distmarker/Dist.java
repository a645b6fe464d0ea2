// Stand-in for NeoForge's Dist (which side a game runs as); a plain stand-in.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
