// Stand-in for Fabric API's PacketSender; a stand-in.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender { }
