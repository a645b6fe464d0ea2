/*
 * Carries out SHoH's stand mimic request on the server by making a hat stand's first three
 * simplehat slots match the player's. It handles either one source and destination pair, or all
 * three slots paired by index. For each pair, the stand's differing hat is deposited into the
 * player's catalogue. An identical hat is then taken from the catalogue, else from the main
 * inventory, else from the player's worn slot, and that slot's adjustments are copied. Catalogue
 * state, slots, inventory and stand adjustments are snapshotted first, and any RuntimeException
 * restores them and returns ROLLED_BACK.
 */
package ixvavia.fabric;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueProtocol;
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

    static HatStandMimicExtensions.Result mimicStand(class_3222 player, HatDisplay stand, int sourceSlot, int destinationSlot, boolean atomicAll) {
        // The request is rejected when the catalogue integration is not ready or no stand was
        // given.
        if (!FabricCatalogueService.integrationReady() || stand == null) return HatStandMimicExtensions.Result.REJECTED;
        ExpandedSimpleContainer playerStorage = FabricCatalogueService.slots(player, "simplehat");
        ExpandedSimpleContainer standStorage = FabricCatalogueService.slots(stand, "simplehat");
        // Both containers need at least three slots, because every later step indexes slots 0 to
        // 2.
        if (playerStorage == null || standStorage == null || playerStorage.method_5439() < 3 || standStorage.method_5439() < 3)
            return HatStandMimicExtensions.Result.REJECTED;
        // Single-pair requests must name slots 0 to 2; with atomicAll the given indices are
        // ignored.
        if (!atomicAll && (sourceSlot < 0 || sourceSlot >= 3 || destinationSlot < 0 || destinationSlot >= 3))
            return HatStandMimicExtensions.Result.REJECTED;

        CatalogueRepository.PlayerState catalogueBefore = FabricCatalogueService.integrationSnapshot(player.method_5667());
        List<class_1799> playerBefore = new ArrayList<>();
        List<class_1799> standBefore = new ArrayList<>();
        List<class_1799> inventoryBefore = new ArrayList<>();
        // Snapshot hat slots and inventory so a failed mimic can be rolled back
        for (int slot = 0; slot < 3; ++slot) {
            playerBefore.add(playerStorage.method_5438(slot).method_7972());
            standBefore.add(standStorage.method_5438(slot).method_7972());
        }
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; ++slot) inventoryBefore.add(player.method_31548().method_5438(slot).method_7972());

        // adjustmentsAfter starts from the stand's current values, so slots not in any pair keep
        // them, while adjustmentsBefore is held for rollback.
        HatSlotAdjustmentSet adjustmentsBefore = HatStandAdjustmentStorage.get(stand).copy();
        HatSlotAdjustmentSet adjustmentsAfter = adjustmentsBefore.copy();
        HatSlotAdjustmentSet playerAdjustments = HatSlotAdjustmentServerStore.adjustmentsFor(player);
        boolean changed = false;
        try {
            List<int[]> pairs = new ArrayList<>();
            if (atomicAll) for (int slot = 0; slot < 3; ++slot) pairs.add(new int[]{slot, slot});
            else pairs.add(new int[]{sourceSlot, destinationSlot});
            for (int[] pair : pairs) {
                int source = pair[0], destination = pair[1];
                // The reference comes from the pre-change snapshot, while current is read live
                // from the stand.
                class_1799 reference = playerBefore.get(source), current = standStorage.method_5438(destination);
                if (!reference.method_7960() && !FabricCatalogueService.isHat(reference)) throw new IllegalStateException("player slot contains a non-hat");
                if (!current.method_7960() && !FabricCatalogueService.isHat(current)) throw new IllegalStateException("stand slot contains a non-hat");
                // When both slots are empty or the stand already shows the same appearance, only
                // the adjustment is copied and no item moves.
                if (reference.method_7960() && current.method_7960() || FabricCatalogueService.sameAppearance(current, reference)) {
                    copyAdjustment(playerAdjustments, source, adjustmentsAfter, destination);
                    changed = true;
                    continue;
                }
                // The stand's differing hat is banked in the player's catalogue before any
                // replacement is fetched.
                if (FabricCatalogueService.isHat(current)) FabricCatalogueService.integrationDeposit(player.method_5667(), current);
                // An empty reference clears the destination; otherwise the hat is looked for as an
                // exact copy in the catalogue, then in the main inventory.
                class_1799 withdrawn = reference.method_7960() ? class_1799.field_8037 : FabricCatalogueService.takeExactFromCatalogue(player.method_5667(), reference);
                if (!reference.method_7960() && withdrawn == null) withdrawn = FabricCatalogueService.takeExactFromInventory(player, reference);
                // The fallback to the worn hat is taken only if that slot still matches the
                // snapshot; otherwise the throw triggers a full rollback.
                if (!reference.method_7960() && withdrawn == null && !FabricCatalogueService.sameAppearance(playerStorage.method_5438(source), reference))
                    throw new IllegalStateException("source changed");
                // As a last resort, the worn hat itself moves onto the stand and the player's slot
                // is emptied.
                if (!reference.method_7960() && withdrawn == null) {
                    withdrawn = playerStorage.method_5438(source).method_7972();
                    playerStorage.method_5447(source, class_1799.field_8037);
                }
                standStorage.method_5447(destination, withdrawn.method_7972());
                copyAdjustment(playerAdjustments, source, adjustmentsAfter, destination);
                changed = true;
            }
            if (!changed) return HatStandMimicExtensions.Result.EMPTY_SOURCE;
            markChanged(player, stand);
            HatStandAdjustmentServerSync.applyAndSync(stand, adjustmentsAfter);
            // A failed save throws into the rollback below, which re-syncs the stand with
            // adjustmentsBefore and restores all items.
            if (!FabricCatalogueService.save()) throw new IllegalStateException("catalogue save failed");
            FabricCatalogueService.sendSnapshot(player, CatalogueFeedback.literal("Mimicked player hat"), false);
            return HatStandMimicExtensions.Result.SUCCESS;
        } catch (RuntimeException failure) {
            // Restores the catalogue, all three slots on both sides, the main inventory and the
            // stand's adjustments from the snapshots, then flags both containers as changed.
            FabricCatalogueService.integrationRestore(player.method_5667(), catalogueBefore);
            for (int slot = 0; slot < 3; ++slot) {
                playerStorage.method_5447(slot, playerBefore.get(slot));
                standStorage.method_5447(slot, standBefore.get(slot));
            }
            for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; ++slot) player.method_31548().method_5447(slot, inventoryBefore.get(slot));
            HatStandAdjustmentServerSync.applyAndSync(stand, adjustmentsBefore);
            markChanged(player, stand);
            return HatStandMimicExtensions.Result.ROLLED_BACK;
        }
    }

    /**
     * Copies every adjustment field and the particle flag of one slot into a slot of target, then
     * calls clampAll on the whole target set.
     */
    private static void copyAdjustment(HatSlotAdjustmentSet source, int sourceSlot, HatSlotAdjustmentSet target, int targetSlot) {
        for (int field = 0; field < HatPreset.FIELD_COUNT; ++field) target.set(targetSlot, field, source.get(sourceSlot, field));
        target.setParticlesEnabled(targetSlot, source.particlesEnabled(sourceSlot));
        target.clampAll();
    }

    /**
     * Flags the simplehat containers of player and stand as modified, skipping any that is
     * missing.
     */
    private static void markChanged(class_3222 player, HatDisplay stand) {
        AccessoriesContainer playerContainer = FabricCatalogueService.container(player, "simplehat");
        AccessoriesContainer standContainer = FabricCatalogueService.container(stand, "simplehat");
        if (playerContainer != null) playerContainer.markChanged();
        if (standContainer != null) standContainer.markChanged();
    }
}
