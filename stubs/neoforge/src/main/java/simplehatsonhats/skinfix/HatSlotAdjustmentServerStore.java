// Stand-in for SHOH's HatSlotAdjustmentServerStore: each player's adjustments on the server, sent to their client; a plain stand-in.
package simplehatsonhats.skinfix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import simplehatsonhats.HatSlotAdjustmentSet;

public final class HatSlotAdjustmentServerStore {
    private static final Map<UUID, HatSlotAdjustmentSet> PLAYERS = new HashMap<>();

    private HatSlotAdjustmentServerStore() {}

    public static HatSlotAdjustmentSet adjustmentsFor(ServerPlayer player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), id -> new HatSlotAdjustmentSet());
    }

    public static void updateAndBroadcast(ServerPlayer player, HatSlotAdjustmentSet set) {
        HatSlotAdjustmentSet stored = set.copy();
        stored.clampAll();
        PLAYERS.put(player.getUUID(), stored);
        PacketDistributor.sendToPlayer(player, new ShohPayloads.Sync(player.getUUID(), stored));
    }
}
