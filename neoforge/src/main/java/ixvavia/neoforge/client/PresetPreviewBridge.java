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
    void render(GuiGraphics graphics, int slot, HatPreset preset,
                int centerX, int top, int width, int height, int mouseX, int mouseY);

    void adjustZoom(int slot, int scrollY);

    void beginManualDrag(int slot);

    void dragManual(int button, double mouseX, double mouseY);

    void endManualDrag(int button);

    void cancelManualDrag(int slot);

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
