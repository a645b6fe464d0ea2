// Stand-in for SHOH's main entry point: the adjustment edit packet and the join sync; a stand-in.
package simplehatsonhats;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;

import simplehatsonhats.skinfix.HatSlotAdjustmentServerStore;

public final class ShohMod implements ModInitializer {
    public static final class_2960 ADJUST = new class_2960("simplehats_on_hats", "adjust");
    public static final class_2960 SYNC = new class_2960("simplehats_on_hats", "adjustments");

    @Override
    public void onInitialize() {
        // A field of -1 toggles the slot's particles; otherwise the delta is added to the field.
        ServerPlayNetworking.registerGlobalReceiver(ADJUST, (server, player, handler, buf, sender) -> {
            int slot = buf.method_10816();
            int field = buf.method_10816();
            double delta = buf.readDouble();
            server.execute(() -> {
                if (slot < 0 || slot >= 3 || field < -1 || field >= 14) return;
                HatSlotAdjustmentSet set = HatSlotAdjustmentServerStore.adjustmentsFor(player).copy();
                if (field < 0) set.setParticlesEnabled(slot, !set.particlesEnabled(slot));
                else set.set(slot, field, set.get(slot, field) + delta);
                set.clampAll();
                HatSlotAdjustmentServerStore.updateAndBroadcast(player, set);
            });
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                HatSlotAdjustmentServerStore.updateAndBroadcast(handler.field_14140, HatSlotAdjustmentServerStore.adjustmentsFor(handler.field_14140)));
    }
}
