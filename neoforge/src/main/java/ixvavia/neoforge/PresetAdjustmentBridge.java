/*
 * Abstracts capturing and applying per-slot SHOH hat adjustments for presets. load returns null
 * when SHOH is absent or the implementation cannot be constructed, so callers must treat null as
 * unsupported.
 */
package ixvavia.neoforge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import ixvavia.common.HatPreset;
import ixvavia.common.PresetAdjustments;

interface PresetAdjustmentBridge {
	PresetAdjustments capture(ServerPlayer player);
	void apply(ServerPlayer player, HatPreset preset);

	static PresetAdjustmentBridge load() {
		if (!ModList.get().isLoaded("simplehats_on_hats")) {
			return null;
		}
		try {
			return (PresetAdjustmentBridge) Class.forName("ixvavia.neoforge.ShohPresetAdjustmentBridge")
				.getConstructor()
				.newInstance();
		} catch (Throwable ignored) {
			return null;
		}
	}
}
