// Stand-in for SHOH's HatStandAdjustmentStorage: the adjustment set of each hat stand; a plain stand-in.
package simplehatsonhats;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Map;
import java.util.WeakHashMap;

public final class HatStandAdjustmentStorage {
    private static final Map<HatDisplay, HatSlotAdjustmentSet> STANDS = new WeakHashMap<>();

    private HatStandAdjustmentStorage() {}

    public static HatSlotAdjustmentSet get(HatDisplay stand) { return STANDS.computeIfAbsent(stand, s -> new HatSlotAdjustmentSet()); }
    public static void set(HatDisplay stand, HatSlotAdjustmentSet set) { STANDS.put(stand, set.copy()); }
}
