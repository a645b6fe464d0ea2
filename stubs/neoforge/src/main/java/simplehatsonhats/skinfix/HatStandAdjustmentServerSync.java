// Stand-in for SHOH's HatStandAdjustmentServerSync: sets a stand's adjustments on the server; a plain stand-in.
package simplehatsonhats.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.HatStandAdjustmentStorage;

public final class HatStandAdjustmentServerSync {
    private HatStandAdjustmentServerSync() {}

    public static void applyAndSync(HatDisplay stand, HatSlotAdjustmentSet set) { HatStandAdjustmentStorage.set(stand, set); }
}
