/*
 * Copies a player's worn hats and their SHOH adjustments onto a hat stand, taking each hat from
 * the catalogue first, then the inventory, then the player's own slot. Every touched piece of
 * state is copied beforehand, and any RuntimeException restores catalogue, slots, inventory and
 * stand adjustments. A successful run marks both containers changed, syncs the stand's
 * adjustments, saves the catalogue and sends the player a fresh snapshot.
 */
package ixvavia.neoforge;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueRepository;
import ixvavia.common.HatPreset;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.HatStandAdjustmentStorage;
import simplehatsonhats.api.HatStandMimicExtensions;
import simplehatsonhats.skinfix.HatSlotAdjustmentServerStore;
import simplehatsonhats.skinfix.HatStandAdjustmentServerSync;

final class ShohCatalogueServerBridge {
	private ShohCatalogueServerBridge() {
	}

	static HatStandMimicExtensions.Result mimicStand(
		ServerPlayer player,
		HatDisplay stand,
		int sourceSlot,
		int destinationSlot,
		boolean all
	) {
		// These rejections happen before anything is captured, so they need no rollback.
		if (!NeoForgeCatalogueService.integrationReady() || stand == null) {
			return HatStandMimicExtensions.Result.REJECTED;
		}
		ExpandedSimpleContainer playerSlots = NeoForgeCatalogueService.slots(player, "simplehat");
		ExpandedSimpleContainer standSlots = NeoForgeCatalogueService.slots(stand, "simplehat");
		// Both containers need at least the three hat slots this method indexes.
		if (
			playerSlots == null
				|| standSlots == null
				|| playerSlots.getContainerSize() < 3
				|| standSlots.getContainerSize() < 3
		) {
			return HatStandMimicExtensions.Result.REJECTED;
		}
		// Slot bounds are checked only for a single transfer; when all is set, the given slots are
		// ignored.
		if (
			!all
				&& (
					sourceSlot < 0
						|| sourceSlot >= 3
						|| destinationSlot < 0
						|| destinationSlot >= 3
				)
		) {
			return HatStandMimicExtensions.Result.REJECTED;
		}

		// Snapshot everything touched so a failure can be rolled back
		CatalogueRepository.PlayerState catalogueBefore =
			NeoForgeCatalogueService.integrationSnapshot(player.getUUID());
		// Copies are stored so that later edits to the live stacks cannot alter the backup; the
		// comparisons below use this pre-call state.
		List<ItemStack> playerBefore = new ArrayList<>();
		List<ItemStack> standBefore = new ArrayList<>();
		List<ItemStack> inventoryBefore = new ArrayList<>();
		for (int slot = 0; slot < 3; slot++) {
			playerBefore.add(playerSlots.getItem(slot).copy());
			standBefore.add(standSlots.getItem(slot).copy());
		}
		for (int slot = 0; slot < net.minecraft.world.entity.player.Inventory.INVENTORY_SIZE; slot++) {
			inventoryBefore.add(player.getInventory().getItem(slot).copy());
		}
		HatSlotAdjustmentSet adjustmentsBefore = HatStandAdjustmentStorage.get(stand).copy();
		// Edits go into a copy, and the stand receives them only through applyAndSync once every
		// transfer has succeeded.
		HatSlotAdjustmentSet adjustmentsAfter = adjustmentsBefore.copy();
		HatSlotAdjustmentSet playerAdjustments =
			HatSlotAdjustmentServerStore.adjustmentsFor(player);
		boolean changed = false;

		try {
			List<int[]> transfers = new ArrayList<>();
			// With all set, each slot maps to itself: the transfers become (0,0), (1,1) and (2,2).
			if (all) {
				for (int slot = 0; slot < 3; slot++) {
					transfers.add(new int[] {slot, slot});
				}
			} else {
				transfers.add(new int[] {sourceSlot, destinationSlot});
			}

			for (int[] transfer : transfers) {
				int source = transfer[0];
				int destination = transfer[1];
				ItemStack reference = playerBefore.get(source);
				ItemStack existing = standSlots.getItem(destination);
				// A non-hat in either slot throws, which triggers the rollback below.
				if (!reference.isEmpty() && !NeoForgeCatalogueService.isHat(reference)) {
					throw new IllegalStateException("player slot contains a non-hat");
				}
				if (!existing.isEmpty() && !NeoForgeCatalogueService.isHat(existing)) {
					throw new IllegalStateException("stand slot contains a non-hat");
				}
				// When both slots are empty or already look the same, only the adjustments are
				// copied and no items move.
				if (
					reference.isEmpty() && existing.isEmpty()
						|| NeoForgeCatalogueService.sameAppearance(existing, reference)
				) {
					copyAdjustment(
						playerAdjustments,
						source,
						adjustmentsAfter,
						destination
					);
					changed = true;
					continue;
				}
				// The stand's current hat is deposited into the catalogue so it is kept rather
				// than discarded when the slot is overwritten.
				if (NeoForgeCatalogueService.isHat(existing)) {
					NeoForgeCatalogueService.integrationDeposit(player.getUUID(), existing);
				}
				// An empty reference leaves the replacement empty, which clears the stand slot
				// after the deposit.
				ItemStack replacement = ItemStack.EMPTY;
				if (!reference.isEmpty()) {
					replacement = NeoForgeCatalogueService.takeExactFromCatalogue(
						player.getUUID(),
						reference
					);
				}
				if (!reference.isEmpty() && replacement == null) {
					replacement = NeoForgeCatalogueService.takeExactFromInventory(player, reference);
				}
				// As a last resort the player's worn hat itself is moved, but only if that slot
				// still matches the captured copy; otherwise the whole call rolls back.
				if (!reference.isEmpty() && replacement == null) {
					if (
						!NeoForgeCatalogueService.sameAppearance(
							playerSlots.getItem(source),
							reference
						)
					) {
						throw new IllegalStateException("source changed");
					}
					replacement = playerSlots.getItem(source).copy();
					playerSlots.setItem(source, ItemStack.EMPTY);
				}
				standSlots.setItem(destination, replacement.copy());
				copyAdjustment(playerAdjustments, source, adjustmentsAfter, destination);
				changed = true;
			}
			if (!changed) {
				return HatStandMimicExtensions.Result.EMPTY_SOURCE;
			}
			// Containers are marked and adjustments synced before saving, and the snapshot is sent
			// only after a successful save; a failed save becomes a rollback.
			markChanged(player, stand);
			HatStandAdjustmentServerSync.applyAndSync(stand, adjustmentsAfter);
			if (!NeoForgeCatalogueService.save()) {
				throw new IllegalStateException("catalogue save failed");
			}
			NeoForgeCatalogueService.sendSnapshot(
				player,
				CatalogueFeedback.literal("Mimicked player hat"),
				false
			);
			return HatStandMimicExtensions.Result.SUCCESS;
		} catch (RuntimeException failure) {
			NeoForgeCatalogueService.integrationRestore(player.getUUID(), catalogueBefore);
			for (int slot = 0; slot < 3; slot++) {
				playerSlots.setItem(slot, playerBefore.get(slot));
				standSlots.setItem(slot, standBefore.get(slot));
			}
			for (int slot = 0; slot < net.minecraft.world.entity.player.Inventory.INVENTORY_SIZE; slot++) {
				player.getInventory().setItem(slot, inventoryBefore.get(slot));
			}
			HatStandAdjustmentServerSync.applyAndSync(stand, adjustmentsBefore);
			markChanged(player, stand);
			return HatStandMimicExtensions.Result.ROLLED_BACK;
		}
	}

	private static void copyAdjustment(
		HatSlotAdjustmentSet source,
		int sourceSlot,
		HatSlotAdjustmentSet target,
		int targetSlot
	) {
		// Copies all 14 fields and the particle flag of one slot, then clamps the whole target
		// set.
		for (int field = 0; field < HatPreset.FIELD_COUNT; field++) {
			target.set(targetSlot, field, source.get(sourceSlot, field));
		}
		target.setParticlesEnabled(targetSlot, source.particlesEnabled(sourceSlot));
		target.clampAll();
	}

	private static void markChanged(ServerPlayer player, HatDisplay stand) {
		AccessoriesContainer playerContainer = NeoForgeCatalogueService.container(player, "simplehat");
		AccessoriesContainer standContainer = NeoForgeCatalogueService.container(stand, "simplehat");
		if (playerContainer != null) {
			playerContainer.markChanged();
		}
		if (standContainer != null) {
			standContainer.markChanged();
		}
	}
}
