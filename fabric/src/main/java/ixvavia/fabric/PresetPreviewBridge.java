/*
 * Client-only contract for drawing a hat stand preview for each preset index and forwarding zoom
 * and drag input to it, plus opening the player tweaks screen. load builds the implementation by
 * class name only when simplehats_on_hats is loaded. It returns null when that mod is absent or
 * construction throws, so callers must check for null before use.
 */
package ixvavia.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_332;

import ixvavia.common.HatPreset;

@Environment(EnvType.CLIENT)
interface PresetPreviewBridge {
    void render(class_332 graphics, int index, HatPreset preset, int left, int top, int right, int bottom, int mouseX, int mouseY);
    void adjustZoom(int index, int clicks);
    void beginManualDrag(int index);
    void dragManual(int index, double deltaX, double deltaY);
    void endManualDrag(int index);
    void cancelManualDrag(int index);
    void resetInteraction();
    void openPlayerTweaks();

    static PresetPreviewBridge load() {
        if (!FabricLoader.getInstance().isModLoaded("simplehats_on_hats")) return null;
        try {
            return (PresetPreviewBridge) Class.forName("ixvavia.fabric.ShohPresetPreviewBridge").getConstructor().newInstance();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
