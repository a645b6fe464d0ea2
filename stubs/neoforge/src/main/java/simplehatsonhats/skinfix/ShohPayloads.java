// Stand-in for SHOH's adjustment payloads: a client's tweak of one value and the server's sync of a player's set; a plain stand-in.
package simplehatsonhats.skinfix;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.client.HatSlotAdjustmentClientSync;

public final class ShohPayloads {
    private ShohPayloads() {}

    public record Tweak(int slot, int field, double delta) implements CustomPacketPayload {
        public static final Type<Tweak> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplehats_on_hats", "tweak"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Tweak> CODEC = StreamCodec.ofMember(
                (t, b) -> b.writeVarInt(t.slot).writeVarInt(t.field).writeDouble(t.delta),
                b -> new Tweak(b.readVarInt(), b.readVarInt(), b.readDouble()));

        @Override public Type<Tweak> type() { return TYPE; }
    }

    public record Sync(UUID player, HatSlotAdjustmentSet set) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplehats_on_hats", "sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.ofMember(Sync::write, Sync::read);

        private void write(RegistryFriendlyByteBuf b) {
            b.writeUtf(player.toString(), 36);
            for (int slot = 0; slot < 3; slot++) {
                for (int field = 0; field < 14; field++) b.writeDouble(set.get(slot, field));
                b.writeBoolean(set.particlesEnabled(slot));
            }
        }

        private static Sync read(RegistryFriendlyByteBuf b) {
            UUID player = UUID.fromString(b.readUtf(36));
            HatSlotAdjustmentSet set = new HatSlotAdjustmentSet();
            for (int slot = 0; slot < 3; slot++) {
                for (int field = 0; field < 14; field++) set.set(slot, field, b.readDouble());
                set.setParticlesEnabled(slot, b.readBoolean());
            }
            return new Sync(player, set);
        }

        @Override public Type<Sync> type() { return TYPE; }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToServer(Tweak.TYPE, Tweak.CODEC, (tweak, context) -> context.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) context.player();
                    HatSlotAdjustmentSet set = HatSlotAdjustmentServerStore.adjustmentsFor(player).copy();
                    set.set(tweak.slot, tweak.field, set.get(tweak.slot, tweak.field) + tweak.delta);
                    HatSlotAdjustmentServerStore.updateAndBroadcast(player, set);
                }))
                .playToClient(Sync.TYPE, Sync.CODEC, (sync, context) -> context.enqueueWork(() -> HatSlotAdjustmentClientSync.accept(sync.player, sync.set)));
    }
}
