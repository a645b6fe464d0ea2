// Stand-in for SHOH's HatSlotAdjustmentServerStore: each player's adjustments, sent to the client on change; a stand-in.
package simplehatsonhats.skinfix;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.ShohMod;

public final class HatSlotAdjustmentServerStore {
    private static final Map<UUID, HatSlotAdjustmentSet> PLAYERS = new HashMap<>();

    private HatSlotAdjustmentServerStore() { }

    public static HatSlotAdjustmentSet adjustmentsFor(class_3222 player) { return PLAYERS.computeIfAbsent(player.method_5667(), ignored -> new HatSlotAdjustmentSet()); }

    public static void updateAndBroadcast(class_3222 player, HatSlotAdjustmentSet adjustments) {
        HatSlotAdjustmentSet stored = adjustments.copy();
        stored.clampAll();
        PLAYERS.put(player.method_5667(), stored);
        class_2540 buf = new class_2540(Unpooled.buffer());
        stored.write(buf);
        ServerPlayNetworking.send(player, ShohMod.SYNC, buf);
    }
}
