/*
 * Defines the preset preview operations and loads the SHOH implementation by name. Callers must
 * handle a null result.
 */
package ixvavia.neoforge.client;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.ModList;

import ixvavia.common.HatPreset;

/**
 * Optional preset preview boundary. The SHOH implementation is loaded reflectively;
 * load returns null when SHOH is absent or its bridge cannot be created.
 */
interface PresetPreviewBridge {
    void render(GuiGraphics graphics, int index, HatPreset preset,
                int left, int top, int right, int bottom, int mouseX, int mouseY);

    void adjustZoom(int index, int direction);

    void beginManualDrag(int index);

    void dragManual(int index, double deltaX, double deltaY);

    void endManualDrag(int index);

    void cancelManualDrag(int index);

    void resetInteraction();

    void openPlayerTweaks();

    static PresetPreviewBridge load() {
        if (!ModList.get().isLoaded("simplehats_on_hats")) {
            return null;
        }
        try {
            return (PresetPreviewBridge) Class.forName(
                            "ixvavia.neoforge.client.ShohPresetPreviewBridge")
                    .getConstructor()
                    .newInstance();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
