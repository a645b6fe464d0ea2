/*
 * Fallback catalogue preview used without SHoH. It never offers the player preview and only puts a
 * copy of the selected hat in the stand's head slot, ignoring the player-preview flag and selected
 * slot.
 */
package ixvavia.fabric;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)
final class StandaloneCataloguePreviewBridge implements CataloguePreviewBridge {
    @Override
    public boolean supportsPlayerPreview() {
        return false;
    }

    @Override
    public void configure(HatDisplay preview, class_1799 selected, boolean playerPreview, int selectedSlot) {
        preview.method_5673(class_1304.field_6173, selected.method_7972());
    }
}
