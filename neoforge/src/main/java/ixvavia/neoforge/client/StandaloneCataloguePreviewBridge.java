/*
 * Catalogue preview without player support: it reports no player preview and only puts a copy of
 * the selected stack on the stand, ignoring playerPreview and selectedSlot.
 */
package ixvavia.neoforge.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

final class StandaloneCataloguePreviewBridge implements CataloguePreviewBridge {
	@Override
	public boolean supportsPlayerPreview() {
		return false;
	}

	@Override
	public void configure(HatDisplay preview, ItemStack selected, boolean playerPreview, int selectedSlot) {
		preview.setItemSlot(EquipmentSlot.MAINHAND, selected.copy());
	}
}
