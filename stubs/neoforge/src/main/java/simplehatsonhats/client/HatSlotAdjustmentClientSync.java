// Stand-in for SHOH's HatSlotAdjustmentClientSync: the adjustment sets the client received; a plain stand-in.
package simplehatsonhats.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

import simplehatsonhats.HatSlotAdjustmentSet;

public final class HatSlotAdjustmentClientSync {
    private static final Map<UUID, HatSlotAdjustmentSet> PLAYERS = new HashMap<>();

    private HatSlotAdjustmentClientSync() {}

    public static void accept(UUID player, HatSlotAdjustmentSet set) { PLAYERS.put(player, set); }

    public static HatSlotAdjustmentSet adjustmentsFor(Player player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), id -> new HatSlotAdjustmentSet());
    }
}
