// Stand-in for Minecraft's ClientPacketListener: present while the client is connected; a plain stand-in.
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
}
