/*
 * Picks the catalogue preview implementation. It uses the SHOH-backed bridge when that mod is
 * loaded and its class can be created, and the standalone bridge otherwise.
 */
package ixvavia.neoforge.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import ixvavia.neoforge.AcquiredTasteNeoForge;

/**
 * Optional catalogue preview boundary. The SHOH implementation is loaded reflectively
 * when that mod is present; otherwise the standalone implementation is used.
 */
interface CataloguePreviewBridge {
    boolean supportsPlayerPreview();

    void configure(HatDisplay preview, ItemStack selected, boolean playerPreview, int selectedSlot);

    static CataloguePreviewBridge load() {
        if (ModList.get().isLoaded("simplehats_on_hats")) {
            try {
                return (CataloguePreviewBridge) Class.forName(
                        "ixvavia.neoforge.client.ShohCataloguePreviewBridge",
                        true,
                        CataloguePreviewBridge.class.getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError failure) {
                AcquiredTasteNeoForge.LOGGER.warn(
                        "SHOH is present but its optional catalogue preview integration could not load",
                        failure);
            }
        }
        return new StandaloneCataloguePreviewBridge();
    }
}
