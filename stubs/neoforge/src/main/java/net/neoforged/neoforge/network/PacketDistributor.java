// Stand-in for NeoForge's PacketDistributor: hands payloads to the stand-in game's connection; a plain stand-in.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.neoforge.Network;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) { Network.sendToServer(payload); }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { Network.sendToPlayer(player, payload); }
}
