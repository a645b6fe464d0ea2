// Stand-in for the game's network connection: payloads cross sides as bytes through their registered codecs; part of the stand-in game.
package standin.neoforge;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Network {
    private record Packet(ResourceLocation id, byte[] bytes) {}

    private static final Deque<Object> TO_SERVER = new ArrayDeque<>();
    private static final Deque<Object> TO_CLIENT = new ArrayDeque<>();
    static final Deque<Runnable> SERVER_TASKS = new ArrayDeque<>();
    static final Deque<Runnable> CLIENT_TASKS = new ArrayDeque<>();
    static ServerPlayer connectedPlayer;
    static Player clientPlayer;

    private Network() {}

    public static void sendToServer(CustomPacketPayload payload) {
        if (connectedPlayer == null) throw new IllegalStateException("Not connected");
        TO_SERVER.add(encode(payload, true));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == connectedPlayer) TO_CLIENT.add(encode(payload, false));
    }

    // A vanilla packet to the client, given as the work it does there.
    static void toClient(Runnable work) { TO_CLIENT.add(work); }

    static void toServer(Runnable work) { TO_SERVER.add(work); }

    static boolean idle() { return TO_SERVER.isEmpty() && TO_CLIENT.isEmpty() && SERVER_TASKS.isEmpty() && CLIENT_TASKS.isEmpty(); }

    static void disconnect() {
        connectedPlayer = null;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    private static Packet encode(CustomPacketPayload payload, boolean toServer) {
        ResourceLocation id = payload.type().id();
        PayloadRegistrar.Registration registration = PayloadRegistrar.REGISTERED.get(id);
        if (registration == null || registration.toServer() != toServer) throw new IllegalStateException("Payload not registered for this direction: " + id);
        ByteBuf buffer = Unpooled.buffer();
        registration.codec().encode(new RegistryFriendlyByteBuf(buffer), payload);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return new Packet(id, bytes);
    }

    private static void receive(Deque<Object> queue, Player player, Deque<Runnable> tasks, String direction) {
        while (!queue.isEmpty()) {
            Object next = queue.poll();
            // Vanilla packets queued as Runnables run as they are, with no encoding or decoding,
            // unlike custom payloads.
            if (next instanceof Runnable work) {
                work.run();
                continue;
            }
            Packet packet = (Packet) next;
            PayloadRegistrar.Registration registration = PayloadRegistrar.REGISTERED.get(packet.id());
            ByteBuf buffer = Unpooled.wrappedBuffer(packet.bytes());
            CustomPacketPayload payload = registration.codec().decode(new RegistryFriendlyByteBuf(buffer));
            if (buffer.isReadable()) throw new IllegalStateException("Payload " + packet.id() + " left " + buffer.readableBytes() + " bytes unread");
            Game.out(direction + (direction.startsWith("[c") ? payload : packet.id() + " (" + packet.bytes().length + " bytes)"));
            registration.handler().handle(payload, new IPayloadContext() {
                @Override public Player player() { return player; }
                // Work enqueued by a handler runs once the whole queue is read, on the thread
                // reading it. In NeoForge it is handed to that side's main thread.
                @Override public void enqueueWork(Runnable work) { tasks.add(work); }
            });
        }
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    static void serverReceive() { receive(TO_SERVER, connectedPlayer, SERVER_TASKS, "[c->s] "); }

    static void clientReceive() { receive(TO_CLIENT, clientPlayer, CLIENT_TASKS, "[s->c] "); }
}
