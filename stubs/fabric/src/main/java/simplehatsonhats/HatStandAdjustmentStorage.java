// Stand-in for SHOH's HatStandAdjustmentStorage: the adjustments each hat stand holds; a stand-in.
package simplehatsonhats;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Map;
import java.util.WeakHashMap;

public final class HatStandAdjustmentStorage {
    private static final Map<HatDisplay, HatSlotAdjustmentSet> STANDS = new WeakHashMap<>();

    private HatStandAdjustmentStorage() { }

    public static HatSlotAdjustmentSet get(HatDisplay stand) { return STANDS.computeIfAbsent(stand, ignored -> new HatSlotAdjustmentSet()); }

    public static void set(HatDisplay stand, HatSlotAdjustmentSet adjustments) { STANDS.put(stand, adjustments); }
}
