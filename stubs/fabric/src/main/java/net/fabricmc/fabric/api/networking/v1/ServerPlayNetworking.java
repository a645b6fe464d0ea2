// Stand-in for Fabric API's ServerPlayNetworking: channel receivers and sending to a player's connection; a stand-in.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() { }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) { return RECEIVERS.putIfAbsent(channel, handler) == null; }

    public static PlayChannelHandler receiver(class_2960 channel) { return RECEIVERS.get(channel); }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        // Queues only the channel and the byte count, whereas Fabric sends the buffer's contents
        // to the player.
        player.field_13987.connection.toClient.add(new class_2535.Packet(channel, buf.readableBytes(), null, false));
    }

    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
