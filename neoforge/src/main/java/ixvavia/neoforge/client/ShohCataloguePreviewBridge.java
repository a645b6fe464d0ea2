/*
 * Prepares a HatDisplay stand for the catalogue preview by putting a copy of the selected stack on
 * it, then rebuilding its "simplehat" accessory slots. When the player view is requested and a
 * client player exists, the stand takes that player's name, skin, worn hats and slot adjustments,
 * with the selected stack placed at selectedSlot. Otherwise the stand shows only the selected
 * stack in slot 0, with a fresh HatSlotAdjustmentSet. Every stack written is a copy, so the stand
 * never shares a stack with the caller or the player.
 */
package ixvavia.neoforge.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.HatStandAdjustmentStorage;
import simplehatsonhats.HatStandSupport;
import simplehatsonhats.client.HatSlotAdjustmentClientSync;
import simplehatsonhats.client.HatStandPreviewSkin;
import simplehatsonhats.skinfix.SkinProfileStore;

final class ShohCataloguePreviewBridge implements CataloguePreviewBridge {
	@Override
	public boolean supportsPlayerPreview() {
		return true;
	}

	@Override
	public void configure(HatDisplay preview, ItemStack selected, boolean playerPreview, int selectedSlot) {
		Minecraft client = Minecraft.getInstance();
		preview.setItemSlot(EquipmentSlot.MAINHAND, selected.copy());
		HatStandSupport.setBodyHidden(preview, playerPreview);
		// The username is an empty string whenever the player view is off or no client player
		// exists.
		HatStandSupport.setSkinUsername(preview,
				playerPreview && client.player != null ? client.player.getName().getString() : "");
		if (playerPreview && client.player != null)
			HatStandPreviewSkin.apply(preview, client.player);
		else
			SkinProfileStore.setSkinProfile(preview, null);

		AccessoriesCapability capability = AccessoriesCapability.get(preview);
		AccessoriesContainer container = capability == null ? null : capability.getContainers().get("simplehat");
		ExpandedSimpleContainer accessories = container == null ? null : container.getAccessories();
		// Without a "simplehat" container, only the item slot, body flag and skin are set, and the
		// slots and adjustments keep their old values.
		if (accessories == null)
			return;

		// Every slot is cleared first so that hats from an earlier configure call don't linger in
		// slots this call leaves unset.
		for (int i = 0; i < accessories.getContainerSize(); i++)
			accessories.setItem(i, ItemStack.EMPTY);

		if (playerPreview && client.player != null) {
			AccessoriesCapability playerCapability = AccessoriesCapability.get(client.player);
			AccessoriesContainer playerContainer = playerCapability == null ? null
					: playerCapability.getContainers().get("simplehat");
			ExpandedSimpleContainer playerAccessories = playerContainer == null ? null : playerContainer.getAccessories();
			if (playerAccessories != null) {
				// Only the overlapping range is copied: with a 5-slot stand and a 3-slot player
				// container, stand slots 3 and 4 stay empty.
				for (int i = 0; i < Math.min(accessories.getContainerSize(), playerAccessories.getContainerSize()); i++)
					accessories.setItem(i, playerAccessories.getItem(i).copy());
			}
			// The selected stack replaces whatever the player wears in that slot, while an
			// out-of-range selectedSlot such as -1 leaves the player's hats as copied.
			if (selectedSlot >= 0 && selectedSlot < accessories.getContainerSize())
				accessories.setItem(selectedSlot, selected.copy());
			HatStandAdjustmentStorage.set(preview, HatSlotAdjustmentClientSync.adjustmentsFor(client.player));
		} else {
			if (accessories.getContainerSize() > 0)
				accessories.setItem(0, selected.copy());
			HatStandAdjustmentStorage.set(preview, new HatSlotAdjustmentSet());
		}
		// container cannot be null here because accessories was obtained from it, and it is marked
		// changed once, after all slot writes.
		container.markChanged();
	}
}
