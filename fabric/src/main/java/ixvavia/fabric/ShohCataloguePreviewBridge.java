/*
 * Prepares a client-side HatDisplay preview for the catalogue screen, including SHoH's simplehat
 * accessory slots. In player preview mode with a local player present, the stand hides its body
 * and takes the player's name and skin. It copies the player's simplehat slots, places the
 * selection in selectedSlot and uses the player's synced adjustments. Otherwise it clears the skin
 * profile, shows the selected hat in slot 0 and uses a fresh adjustment set.
 */
package ixvavia.fabric;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.HatStandAdjustmentStorage;
import simplehatsonhats.HatStandSupport;
import simplehatsonhats.client.HatSlotAdjustmentClientSync;
import simplehatsonhats.client.HatStandPreviewSkin;
import simplehatsonhats.skinfix.SkinProfileStore;

@Environment(EnvType.CLIENT)
final class ShohCataloguePreviewBridge implements CataloguePreviewBridge {
    @Override
    public boolean supportsPlayerPreview() {
        return true;
    }

    @Override
    public void configure(HatDisplay preview, class_1799 selected, boolean playerPreview, int selectedSlot) {
        class_310 client = class_310.method_1551();
        // The selected hat goes into the head equipment slot as a copy in both modes, so later
        // edits to the preview do not alter the caller's stack.
        preview.method_5673(class_1304.field_6173, selected.method_7972());
        HatStandSupport.setBodyHidden(preview, playerPreview);
        // The player preview uses the local player's skin; otherwise any stored skin profile is cleared
        HatStandSupport.setSkinUsername(preview, playerPreview && client.field_1724 != null
                ? client.field_1724.method_5477().getString() : "");
        if (playerPreview && client.field_1724 != null) {
            HatStandPreviewSkin.apply(preview, client.field_1724);
        } else {
            SkinProfileStore.setSkinProfile(preview, null);
        }
        AccessoriesCapability storageCapability = AccessoriesCapability.get(preview);
        AccessoriesContainer storageContainer = storageCapability == null ? null : storageCapability.getContainers().get("simplehat");
        ExpandedSimpleContainer storage = storageContainer == null ? null : storageContainer.getAccessories();
        // Without a simplehat container, the preview keeps only the head item set above, and no
        // adjustments are stored.
        if (storage == null) return;
        // Every slot is emptied first so hats from an earlier configure call do not linger.
        for (int slot = 0; slot < storage.method_5439(); ++slot) storage.method_5447(slot, class_1799.field_8037);
        if (playerPreview && client.field_1724 != null) {
            AccessoriesCapability playerCapability = AccessoriesCapability.get(client.field_1724);
            AccessoriesContainer playerContainer = playerCapability == null ? null : playerCapability.getContainers().get("simplehat");
            ExpandedSimpleContainer playerStorage = playerContainer == null ? null : playerContainer.getAccessories();
            // Only as many slots as both containers have are copied; for example, with 5 stand
            // slots and 3 player slots, slots 0 to 2 are copied and slots 3 and 4 stay empty.
            if (playerStorage != null) for (int slot = 0; slot < Math.min(storage.method_5439(), playerStorage.method_5439()); ++slot) {
                storage.method_5447(slot, playerStorage.method_5438(slot).method_7972());
            }
            // An out-of-range selectedSlot, such as -1, leaves the player's own hats as they are
            // without inserting the selection.
            if (selectedSlot >= 0 && selectedSlot < storage.method_5439()) storage.method_5447(selectedSlot, selected.method_7972());
            HatStandAdjustmentStorage.set(preview, HatSlotAdjustmentClientSync.adjustmentsFor(client.field_1724));
        } else {
            if (storage.method_5439() > 0) storage.method_5447(0, selected.method_7972());
            HatStandAdjustmentStorage.set(preview, new HatSlotAdjustmentSet());
        }
        storageContainer.markChanged();
    }
}
