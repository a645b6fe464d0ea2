package ixvavia.fabric;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;

/** Catalogue preview hook with an optional SHOH-backed implementation. */
@Environment(EnvType.CLIENT)
interface CataloguePreviewBridge {
    boolean supportsPlayerPreview();

    /**
     * Configures the hat display shown in the catalogue preview.
     */
    void configure(HatDisplay preview, class_1799 selected, boolean playerPreview, int selectedSlot);

    /**
     * Always returns a bridge. The standalone one is used when SHOH is absent or its class cannot
     * load.
     */
    static CataloguePreviewBridge load() {
        // The class is loaded by string only after the SHOH runtime is known to be present.
        if (FabricLoader.getInstance().isModLoaded("simplehats_on_hats")) {
            try {
                return (CataloguePreviewBridge) Class.forName(
                                "ixvavia.fabric.ShohCataloguePreviewBridge",
                                true, CataloguePreviewBridge.class.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError failure) {
                // Fall back to the standalone preview if the optional integration fails to load.
                AcquiredTasteFabric.LOGGER.warn("SHOH is present but its optional catalogue preview integration could not load",
                        failure);
            }
        }
        return new StandaloneCataloguePreviewBridge();
    }
}
