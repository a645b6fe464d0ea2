/*
 * Converts between SHoH's server-side per-player hat slot adjustments and the catalogue's flat
 * preset form. capture reads SLOT_COUNT slots of FIELD_COUNT values each in slot-major order, plus
 * one particle flag per slot. apply rebuilds a fresh set from a preset with the same layout, then
 * stores and broadcasts it.
 */
package ixvavia.fabric;

import java.util.ArrayList;

import net.minecraft.class_3222;

import ixvavia.common.HatPreset;
import ixvavia.common.PresetAdjustments;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.skinfix.HatSlotAdjustmentServerStore;

public final class ShohPresetAdjustmentBridge implements PresetAdjustmentBridge {
    @Override
    public PresetAdjustments capture(class_3222 player) {
        var set = HatSlotAdjustmentServerStore.adjustmentsFor(player);
        var values = new ArrayList<Double>();
        var particles = new ArrayList<Boolean>();
        for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
            for (int field = 0; field < HatPreset.FIELD_COUNT; field++) values.add(set.get(slot, field));
            particles.add(set.particlesEnabled(slot));
        }
        return new PresetAdjustments(values, particles);
    }

    @Override
    public void apply(class_3222 player, HatPreset preset) {
        var set = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
            for (int field = 0; field < HatPreset.FIELD_COUNT; field++) {
                // The flat index is slot * FIELD_COUNT + field; for example, if FIELD_COUNT were
                // 4, slot 2 field 1 would read index 9.
                set.set(slot, field, preset.adjustments().get(slot * HatPreset.FIELD_COUNT + field));
            }
            set.setParticlesEnabled(slot, preset.particles().get(slot));
        }
        HatSlotAdjustmentServerStore.updateAndBroadcast(player, set);
    }
}
