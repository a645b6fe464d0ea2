// Stand-in for SHOH's HatSlotAdjustmentClientSync: the local player's adjustments as last sent by the server; a stand-in.
package simplehatsonhats.client;

import net.minecraft.class_1657;

import simplehatsonhats.HatSlotAdjustmentSet;

public final class HatSlotAdjustmentClientSync {
    private static HatSlotAdjustmentSet local = new HatSlotAdjustmentSet();

    private HatSlotAdjustmentClientSync() { }

    public static HatSlotAdjustmentSet adjustmentsFor(class_1657 player) { return local.copy(); }

    static void accept(HatSlotAdjustmentSet value) { local = value; }
}
