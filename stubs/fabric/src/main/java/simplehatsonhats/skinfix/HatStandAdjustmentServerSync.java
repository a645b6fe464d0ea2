// Stand-in for SHOH's HatStandAdjustmentServerSync; the stand-in client sees stands directly; a stand-in.
package simplehatsonhats.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.HatStandAdjustmentStorage;

public final class HatStandAdjustmentServerSync {
    private HatStandAdjustmentServerSync() { }

    public static void applyAndSync(HatDisplay stand, HatSlotAdjustmentSet adjustments) {
        HatSlotAdjustmentSet copy = adjustments.copy();
        copy.clampAll();
        HatStandAdjustmentStorage.set(stand, copy);
    }
}
