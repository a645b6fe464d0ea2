/*
 * Renders up to 24 preset previews, each on its own cached HatDisplay stand with a
 * HatStandPreviewRenderer.State holding zoom and drag. render rebuilds a stand when the client
 * level changes. It refills the stand's first three "simplehat" slots only when the preset's
 * string form changes, then passes the preset's per-slot adjustments to the renderer. The zoom and
 * drag methods forward to the state at an index and ignore indexes outside 0 to 23, while render
 * expects its index to be in that range already.
 */
package ixvavia.neoforge.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItemDyeable;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;

import ixvavia.common.HatPreset;
import ixvavia.common.StoredHat;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.client.HatSlotAdjustmentScreen;
import simplehatsonhats.client.HatStandPreviewRenderer;

public final class ShohPresetPreviewBridge implements PresetPreviewBridge {
	/**
	 * The four arrays are parallel and indexed by preview position, so all four must keep the same
	 * length of 24.
	 */
	private final HatDisplay[] stands = new HatDisplay[HatPreset.PRESET_COUNT];
	private final Object[] worlds = new Object[HatPreset.PRESET_COUNT];
	private final String[] signatures = new String[HatPreset.PRESET_COUNT];
	/**
	 * States are created once with 2.0 and never replaced, and render calls reset on one only when
	 * its stand is recreated.
	 */
	private final HatStandPreviewRenderer.State[] states = new HatStandPreviewRenderer.State[HatPreset.PRESET_COUNT];

	public ShohPresetPreviewBridge() {
		for (int i = 0; i < states.length; i++)
			states[i] = new HatStandPreviewRenderer.State(2.0);
	}

	@Override
	public void adjustZoom(int index, int direction) {
		if (index >= 0 && index < states.length)
			states[index].adjustZoom(direction);
	}

	@Override
	public void beginManualDrag(int index) {
		if (index >= 0 && index < states.length)
			states[index].beginManualDrag();
	}

	@Override
	public void dragManual(int index, double deltaX, double deltaY) {
		if (index >= 0 && index < states.length)
			states[index].dragManual(deltaX, deltaY);
	}

	@Override
	public void endManualDrag(int index) {
		if (index >= 0 && index < states.length)
			states[index].endManualDrag();
	}

	@Override
	public void cancelManualDrag(int index) {
		if (index >= 0 && index < states.length)
			states[index].cancelManualDrag();
	}

	/**
	 * Only drags are cancelled here, on all 24 states, whether or not a drag is in progress.
	 */
	@Override
	public void resetInteraction() {
		for (HatStandPreviewRenderer.State state : states)
			state.cancelManualDrag();
	}

	@Override
	public void openPlayerTweaks() {
		Minecraft.getInstance().setScreen(new HatSlotAdjustmentScreen(null));
	}

	@Override
	public void render(GuiGraphics graphics, int index, HatPreset preset, int left, int top, int right, int bottom,
			int mouseX, int mouseY) {
		Minecraft minecraft = Minecraft.getInstance();
		// Without a level no stand can be built, so nothing is drawn.
		if (minecraft.level == null) return;
		// worlds records the level each stand was built in, and comparing by identity catches a
		// level change. The old stand is then dropped and its signature cleared, so the new stand
		// is always populated below.
		if (stands[index] == null || worlds[index] != minecraft.level) {
			stands[index] = new HatDisplay(minecraft.level, 0.0, 0.0, 0.0);
			worlds[index] = minecraft.level;
			signatures[index] = null;
			states[index].reset();
		}
		// The preset's toString acts as a change signature, so an unchanged preset is not
		// re-populated on each frame.
		if (!preset.toString().equals(signatures[index])) {
			populate(stands[index], preset);
			signatures[index] = preset.toString();
		}
		HatStandPreviewRenderer.render(graphics, stands[index], adjustments(preset), left, top, right, bottom, mouseX, mouseY,
				states[index]);
	}

	private static void populate(HatDisplay stand, HatPreset preset) {
		AccessoriesCapability capability = AccessoriesCapability.get(stand);
		AccessoriesContainer container = capability == null ? null : capability.getContainers().get("simplehat");
		ExpandedSimpleContainer slots = container == null ? null : container.getAccessories();
		if (slots == null) return;
		for (int i = 0; i < slots.getContainerSize(); i++)
			slots.setItem(i, ItemStack.EMPTY);
		// Only the first three slots come from the preset, and any further slots stay empty after
		// the clear above. preset.hats() must hold at least three entries, where null leaves a
		// slot empty.
		for (int slot = 0; slot < Math.min(HatPreset.SLOT_COUNT, slots.getContainerSize()); slot++) {
			StoredHat hat = preset.hats().get(slot);
			if (hat != null) slots.setItem(slot, stack(hat));
		}
		container.markChanged();
	}

	private static ItemStack stack(StoredHat hat) {
		ResourceLocation id = ResourceLocation.tryParse(hat.key());
		// A key that doesn't parse as a ResourceLocation gives an empty stack.
		if (id == null) return ItemStack.EMPTY;
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
		// A modelVariant of 0 or below sets no custom model data.
		if (hat.modelVariant() > 0) stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(hat.modelVariant()));
		// Dye is applied only to HatItemDyeable items, so a colour stored for any other hat is
		// ignored.
		if (hat.dyeRgb() != null && stack.getItem() instanceof HatItemDyeable)
			stack.set(DataComponents.DYED_COLOR, new DyedItemColor(hat.dyeRgb(), true));
		return stack;
	}

	private static HatSlotAdjustmentSet adjustments(HatPreset preset) {
		HatSlotAdjustmentSet set = new HatSlotAdjustmentSet();
		// Adjustments form a flat list of 14 values per slot. For example, slot 2 field 5 reads
		// index 2 * 14 + 5 = 33, so the list needs at least 42 entries and particles needs at
		// least 3.
		for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
			for (int field = 0; field < HatPreset.FIELD_COUNT; field++)
				set.set(slot, field, preset.adjustments().get(slot * HatPreset.FIELD_COUNT + field));
			set.setParticlesEnabled(slot, preset.particles().get(slot));
		}
		return set;
	}
}
