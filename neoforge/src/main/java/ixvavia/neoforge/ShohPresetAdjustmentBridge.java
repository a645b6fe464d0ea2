/*
 * Converts SHOH's per-player adjustment set to and from the flat lists stored in presets: 3 slots
 * of 14 values each, flattened slot by slot into 42 doubles, plus one particle flag per slot.
 */
package ixvavia.neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import ixvavia.common.HatPreset;
import ixvavia.common.PresetAdjustments;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.skinfix.HatSlotAdjustmentServerStore;

public final class ShohPresetAdjustmentBridge implements PresetAdjustmentBridge {
	@Override
	public PresetAdjustments capture(ServerPlayer player) {
		HatSlotAdjustmentSet set = HatSlotAdjustmentServerStore.adjustmentsFor(player);
		List<Double> values = new ArrayList<>();
		List<Boolean> particles = new ArrayList<>();
		for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
			for (int field = 0; field < HatPreset.FIELD_COUNT; field++) {
				// The flat index is slot * 14 + field; for example, slot 2, field 3 lands at index
				// 31.
				values.add(set.get(slot, field));
			}
			particles.add(set.particlesEnabled(slot));
		}
		return new PresetAdjustments(values, particles);
	}

	@Override
	public void apply(ServerPlayer player, HatPreset preset) {
		// apply starts from a fresh set, not the player's current one, before broadcasting it, so
		// the preset lists must hold at least 42 values and 3 flags.
		HatSlotAdjustmentSet set = new HatSlotAdjustmentSet();
		for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
			for (int field = 0; field < HatPreset.FIELD_COUNT; field++) {
				set.set(
					slot,
					field,
					preset.adjustments().get(slot * HatPreset.FIELD_COUNT + field)
				);
			}
			set.setParticlesEnabled(slot, preset.particles().get(slot));
		}
		HatSlotAdjustmentServerStore.updateAndBroadcast(player, set);
	}
}
