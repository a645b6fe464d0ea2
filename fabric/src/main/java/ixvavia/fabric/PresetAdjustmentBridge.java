/*
 * Defines the server-side contract for reading a player's hat adjustments into a PresetAdjustments
 * value and writing a preset's adjustments back, plus a factory for an implementation.
 */
package ixvavia.fabric;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

import ixvavia.common.HatPreset;
import ixvavia.common.PresetAdjustments;

interface PresetAdjustmentBridge {
    PresetAdjustments capture(class_3222 player);
    void apply(class_3222 player, HatPreset preset);

    static PresetAdjustmentBridge load() {
        if (!FabricLoader.getInstance().isModLoaded("simplehats_on_hats")) return null;
        try {
            // The implementation is created by class name and only when simplehats_on_hats is
            // loaded; any failure during lookup or construction yields null.
            return (PresetAdjustmentBridge) Class.forName("ixvavia.fabric.ShohPresetAdjustmentBridge")
                    .getConstructor().newInstance();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
