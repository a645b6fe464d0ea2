package ixvavia.fabric;

import java.util.ArrayList;

import net.minecraft.class_3222;

import ixvavia.common.HatPreset;
import ixvavia.common.PresetAdjustments;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.skinfix.HatSlotAdjustmentServerStore;

/**
 * Adjustments are stored flat as 3 slots by 14 fields, index slot*14+field; slot 2 field 5 is 33.
 */
public final class ShohPresetAdjustmentBridge implements PresetAdjustmentBridge {
    @Override
    public PresetAdjustments capture(class_3222 p) {
        // Captures 42 values and 3 particle flags in slot order.
        var set = HatSlotAdjustmentServerStore.adjustmentsFor(p);
        var v = new ArrayList<Double>();
        var pt = new ArrayList<Boolean>();
        for (int s = 0; s < 3; s++) {
            for (int f = 0; f < 14; f++) v.add(set.get(s, f));
            pt.add(set.particlesEnabled(s));
        }
        return new PresetAdjustments(v, pt);
    }

    @Override
    public void apply(class_3222 p, HatPreset pr) {
        // Starts from a fresh set so nothing the preset leaves out carries over; requires at least
        // 42 values and 3 flags.
        var set = new HatSlotAdjustmentSet();
        for (int s = 0; s < 3; s++) {
            for (int f = 0; f < 14; f++) {
                set.set(s, f, pr.adjustments().get(s * 14 + f));
            }
            set.setParticlesEnabled(s, pr.particles().get(s));
        }
        HatSlotAdjustmentServerStore.updateAndBroadcast(p, set);
    }
}
