/*
 * Runs the server side of a per-player hat catalogue. It loads and saves a JSON-backed
 * CatalogueRepository under the world folder and turns numbered client actions into withdrawals,
 * equips, favorite changes and preset edits. It also matches a player's hat slots against a hat
 * stand or a saved preset. Hats move between three places: accessory slots reached through the
 * Accessories capability, the 36 main inventory slots, and the repository. Each hat is identified
 * by its item registry key plus a model variant and an optional dye colour. Most mutating paths
 * snapshot state, call save(), and restore the snapshots if saving fails; start must run first,
 * and each action ends with sendSnapshot pushing the new state to the client.
 */
package ixvavia.neoforge;

import fonnymunkey.simplehats.SimpleHatsCommon;
import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.common.item.HatItemDyeable;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueProtocol;
import ixvavia.common.CatalogueRepository;
import ixvavia.common.CosmeticKey;
import ixvavia.common.EquipmentLayout;
import ixvavia.common.ExactMatchPlanner;
import ixvavia.common.HatPreset;
import ixvavia.common.PresetAdjustments;
import ixvavia.common.StoredHat;

public final class NeoForgeCatalogueService {
    /**
     * One repository is shared by all players. It is null before start, after a failed load and
     * after stop, and every public entry point checks it before use.
     */
    private static CatalogueRepository repository;
    /**
     * Loaded once when the class initialises. Null means preset adjustment support is absent,
     * which blocks preset actions and skips adjustment capture and apply.
     */
    private static final PresetAdjustmentBridge PRESET_ADJUSTMENTS = PresetAdjustmentBridge.load();

    private NeoForgeCatalogueService() {}

    /**
     * The catalogue file lives under the active world's root, so each world keeps its own
     * catalogues.
     */
    public static void start(MinecraftServer server) {
        Path file = worldRoot(server).resolve("data/simplehats_acquired_taste/catalogues.json");
        repository = new CatalogueRepository(file);
        try {
            repository.load();
        } catch (IOException | JsonParseException exception) {
            // A failed load leaves the service stopped, so no save overwrites the unread file.
            AcquiredTasteNeoForge.LOGGER.error("Could not load hat catalogues", exception);
            repository = null;
        }
    }

    /**
     * Saves before clearing the field, because save() returns false without writing once
     * repository is null.
     */
    public static void stop() {
        save();
        repository = null;
    }

    /**
     * Sends the current state with no feedback and without asking the client to open anything; it
     * does nothing until start has run.
     */
    public static void sync(ServerPlayer player) {
        if (repository != null) sendSnapshot(player, CatalogueFeedback.none(), false);
    }

    /**
     * Looks up getWorldPath(LevelResource) by reflection and invokes it with ROOT. Any reflection
     * failure becomes an IllegalStateException, which propagates out of start before the
     * repository is assigned.
     */
    private static Path worldRoot(MinecraftServer server) {
        try {
            return (Path) MinecraftServer.class
                    .getMethod("getWorldPath", LevelResource.class)
                    .invoke(server, LevelResource.ROOT);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            throw new IllegalStateException("Could not resolve the active world directory", exception);
        }
    }

    /**
     * Dispatches one client action code. Unknown codes still produce a snapshot carrying a
     * rejection message, so the client always gets exactly one reply once the repository exists.
     */
    public static void handle(ServerPlayer player, CatalogueActionPayload action) {
        if (repository == null) return;
        // Preset actions are refused up front when the adjustment bridge is missing, before the
        // action code is switched on.
        if (CatalogueProtocol.isPresetAction(action.action()) && !shohPresetsAvailable()) {
            sendSnapshot(
                    player,
                    CatalogueFeedback.literal(
                            "Saved presets require compatible Simple Hats on Hats support."),
                    false);
            return;
        }

        var feedback =
                switch (action.action()) {
                    // OPEN carries no feedback; it is the only code that sets the open flag on the
                    // reply.
                    case CatalogueProtocol.OPEN -> CatalogueFeedback.none();
                    case CatalogueProtocol.DEPOSIT_HAND -> CatalogueFeedback.literal("Hold right-click to eat a hat into your catalogue.");
                    case CatalogueProtocol.WITHDRAW -> withdraw(player, action.key());
                    case CatalogueProtocol.EQUIP -> equip(player, action.slot(), action.key());
                    // Here slot doubles as a boolean: any non-zero value marks a favorite and zero
                    // removes it.
                    case CatalogueProtocol.SET_FAVORITE -> CatalogueFeedback.literal(
                            setFavorite(player, action.key(), action.slot() != 0));
                    // For preset actions, slot carries the preset index and key carries the
                    // requested name.
                    case CatalogueProtocol.PRESET_SAVE -> CatalogueFeedback.literal(
                            savePreset(player, action.slot(), action.key()));
                    case CatalogueProtocol.PRESET_MATCH -> CatalogueFeedback.literal(matchPreset(player, action.slot()));
                    case CatalogueProtocol.PRESET_CLEAR -> CatalogueFeedback.literal(clearPreset(player, action.slot()));
                    case CatalogueProtocol.PRESET_RENAME -> CatalogueFeedback.literal(
                            renamePreset(player, action.slot(), action.key()));
                    case CatalogueProtocol.SYNC_STATE -> CatalogueFeedback.none();
                    case CatalogueProtocol.STORE_EQUIPPED -> storeEquipped(player, action.slot());
                    // Codes outside 0–10 change nothing.
                    default -> CatalogueFeedback.literal("Rejected invalid catalogue action.");
                };
        sendSnapshot(player, feedback, action.action() == CatalogueProtocol.OPEN);
    }

    /**
     * Returns an empty map, not null, when the service is not running.
     */
    public static Map<String, Integer> counts(ServerPlayer player) {
        return repository == null ? Map.of() : repository.counts(player.getUUID());
    }

    public static Set<String> favorites(ServerPlayer player) {
        return repository == null ? Set.of() : repository.favorites(player.getUUID());
    }

    static boolean integrationReady() {
        return repository != null;
    }

    /**
     * The integration helpers dereference repository without a null check, so callers must confirm
     * integrationReady first.
     */
    static CatalogueRepository.PlayerState integrationSnapshot(UUID player) {
        return repository.snapshot(player);
    }

    static void integrationRestore(UUID player, CatalogueRepository.PlayerState state) {
        repository.restore(player, state);
    }

    static void integrationDeposit(UUID player, ItemStack stack) {
        depositEach(player, stack);
    }

    /**
     * Moves one hat from the stack into the catalogue. It refuses if the service is stopped or the
     * stack is not a hat, and undoes both the deposit and the shrink if saving fails.
     */
    public static boolean consumeUsedHat(ServerPlayer player, ItemStack stack) {
        if (repository == null || !isHat(stack) || stack.isEmpty()) return false;
        var before = repository.snapshot(player.getUUID());
        // The key and name are read before shrink, because a stack shrunk to zero reports as empty
        // and no longer describes the hat.
        String hatKey = key(stack);
        Component name = stack.getHoverName().copy();
        repository.deposit(player.getUUID(), stored(stack));
        stack.shrink(1);
        // On save failure the catalogue returns to the pre-deposit snapshot and the consumed item
        // is put back, so the caller sees false and nothing changed.
        if (!save()) {
            repository.restore(player.getUUID(), before);
            stack.grow(1);
            return false;
        }
        sendSnapshot(player, CatalogueFeedback.item(CatalogueFeedback.Kind.ADDED, hatKey), false);
        player.displayClientMessage(Component.translatable("feedback.simplehats_acquired_taste.added", name), true);
        return true;
    }

    /**
     * A negative slot means match every stand slot through the planner; zero or more matches only
     * that slot.
     */
    public static int matchStand(ServerPlayer player, HatDisplay stand, int singleSlot) {
        return singleSlot >= 0 ? matchSingleStand(player, stand, singleSlot) : matchAllStand(player, stand);
    }

    /**
     * Takes a hat only when key, model variant and dye all equal the reference's. It returns null
     * when no such hat is stored.
     */
    static ItemStack takeExactFromCatalogue(UUID player, ItemStack reference) {
        StoredHat taken = repository.take(
                player, key(reference), appearance(reference).modelVariant, appearance(reference).dyeRgb);
        return taken == null ? null : create(taken);
    }

    /**
     * Scans main inventory slots 0–35 in order and takes one item from the first stack whose key
     * and appearance equal the reference. Null means none was found.
     */
    static ItemStack takeExactFromInventory(ServerPlayer player, ItemStack reference) {
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) {
            ItemStack candidate = player.getInventory().getItem(slot);
            if (sameAppearance(candidate, reference)) {
                // The copy is made before shrinking so the returned stack keeps the item and its
                // components.
                ItemStack result = candidate.copy();
                result.setCount(1);
                candidate.shrink(1);
                player.getInventory().setItem(slot, candidate);
                return result;
            }
        }
        return null;
    }

    /**
     * Two hats match only with the same registry key and equal appearance records, meaning the
     * same model variant and the same dye or both undyed.
     */
    static boolean sameAppearance(ItemStack first, ItemStack second) {
        return isHat(first)
                && isHat(second)
                && key(first).equals(key(second))
                && appearance(first).equals(appearance(second));
    }

    /**
     * Fills player hat slots from a stand by trying, per slot, an in-place recolour, then a swap
     * with another equipped slot, then a swap with inventory, and finally a catalogue withdrawal.
     * Catalogue, equipment and inventory are backed up first so a failed save can undo everything.
     */
    private static int matchSingleStand(ServerPlayer player, HatDisplay stand, int singleSlot) {
        if (repository == null) return 0;
        var playerSlots = slots(player, "simplehat");
        var standSlots = slots(stand, "simplehat");
        if (playerSlots == null || standSlots == null) return 0;

        var catalogueBefore = repository.snapshot(player.getUUID());
        List<ItemStack> equipmentBefore = new ArrayList<>();
        List<ItemStack> inventoryBefore = new ArrayList<>();
        for (int slot = 0; slot < playerSlots.getContainerSize(); slot++) {
            equipmentBefore.add(playerSlots.getItem(slot).copy());
        }
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) inventoryBefore.add(player.getInventory().getItem(slot).copy());
        int matched = 0;
        // With singleSlot 1 the loop runs only slot 1 (start 1, end 2). A negative value covers
        // the first three stand slots, or fewer when the stand container is smaller.
        int start = singleSlot >= 0 ? singleSlot : 0;
        int end = singleSlot >= 0 ? singleSlot + 1 : Math.min(3, standSlots.getContainerSize());
        for (int slot = start; slot < end; slot++) {
            ItemStack reference = standSlots.getItem(slot);
            if (!isHat(reference)) continue;
            String wanted = key(reference);
            ItemStack current = playerSlots.getItem(slot);
            // A non-hat accessory in the player's slot is never displaced.
            if (!current.isEmpty() && !isHat(current)) continue;
            // The right hat is already worn, so only its model and dye are changed to the stand's;
            // this still counts as a match.
            if (isHat(current) && key(current).equals(wanted)) {
                applyAppearance(current, appearance(reference));
                matched++;
                continue;
            }
            // When singleSlot is negative, slots below the current one are skipped, so hats
            // already placed by earlier iterations are not pulled back out. For a single slot, any
            // other index may be used.
            int equippedSource = findEquipmentSource(playerSlots, wanted, slot, singleSlot < 0 ? slot : -1);
            if (equippedSource >= 0) {
                ItemStack replacement = playerSlots.getItem(equippedSource);
                // This is a swap: the current item moves to the source slot, so nothing is lost or
                // duplicated.
                playerSlots.setItem(equippedSource, current);
                applyAppearance(replacement, appearance(reference));
                playerSlots.setItem(slot, replacement);
                matched++;
                continue;
            }
            int inventorySource = findInventorySource(player, wanted);
            if (inventorySource >= 0) {
                ItemStack replacement = player.getInventory().getItem(inventorySource);
                // The whole inventory stack moves into the hat slot and the current item, even if
                // empty, takes its inventory place.
                player.getInventory().setItem(inventorySource, current);
                applyAppearance(replacement, appearance(reference));
                playerSlots.setItem(slot, replacement);
                matched++;
                continue;
            }
            // Null means the catalogue holds no hat with that key, and the slot is left as it was.
            StoredHat taken = repository.take(player.getUUID(), wanted);
            if (taken == null) continue;
            // The displaced hat goes into the catalogue before the slot is overwritten, so it is
            // not destroyed.
            if (isHat(current)) depositEach(player.getUUID(), current);
            ItemStack replacement = create(taken);
            applyAppearance(replacement, appearance(reference));
            playerSlots.setItem(slot, replacement);
            matched++;
        }
        // Nothing is saved or reported when no slot matched.
        if (matched > 0) {
            var container = container(player, "simplehat");
            if (container != null) container.markChanged();
            // Rollback restores the catalogue snapshot, every equipment slot and all 36 inventory
            // slots from the copies taken before the loop.
            if (!save()) {
                repository.restore(player.getUUID(), catalogueBefore);
                for (int slot = 0; slot < equipmentBefore.size(); slot++) {
                    playerSlots.setItem(slot, equipmentBefore.get(slot));
                }
                for (int slot = 0; slot < inventoryBefore.size(); slot++) {
                    player.getInventory().setItem(slot, inventoryBefore.get(slot));
                }
                if (container != null) container.markChanged();
                return 0;
            }
            sendSnapshot(
                    player,
                    CatalogueFeedback.literal("Matched " + matched + " hat" + (matched == 1 ? "" : "s") + " from your catalogue."),
                    false);
        }
        return matched;
    }

    /**
     * Matches all stand slots at once. The ExactMatchPlanner works on key lists taken from the
     * stand, equipment, inventory and catalogue; the result is then built from copies and written
     * back. Any runtime failure restores all backed-up state.
     */
    private static int matchAllStand(ServerPlayer player, HatDisplay stand) {
        if (repository == null) return 0;
        var playerSlots = slots(player, "simplehat");
        var standSlots = slots(stand, "simplehat");
        if (playerSlots == null || standSlots == null) return 0;
        // Only the overlap of both containers is used, capped at three. For example, a player
        // container of 5 and a stand container of 2 gives 2.
        int slotCount = Math.min(
                3, Math.min(playerSlots.getContainerSize(), standSlots.getContainerSize()));
        if (slotCount <= 0) return 0;

        List<ItemStack> equipmentBackup = new ArrayList<>();
        List<ItemStack> standBackup = new ArrayList<>();
        List<ItemStack> inventoryBackup = new ArrayList<>();
        List<CosmeticKey> standKeys = new ArrayList<>();
        List<CosmeticKey> equipmentKeys = new ArrayList<>();
        List<CosmeticKey> inventoryKeys = new ArrayList<>();
        List<CosmeticKey> catalogueKeys = new ArrayList<>();
        for (int slot = 0; slot < slotCount; slot++) {
            ItemStack equipped = playerSlots.getItem(slot).copy();
            ItemStack reference = standSlots.getItem(slot).copy();
            // Any non-hat in a compared slot aborts before anything is changed or backed up
            // further.
            if ((!equipped.isEmpty() && !isHat(equipped)) || (!reference.isEmpty() && !isHat(reference))) return 0;
            equipmentBackup.add(equipped);
            standBackup.add(reference);
            // A null key marks an empty slot in the lists passed to the planner.
            equipmentKeys.add(isHat(equipped) ? new CosmeticKey(key(equipped)) : null);
            standKeys.add(isHat(reference) ? new CosmeticKey(key(reference)) : null);
        }
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) {
            ItemStack stack = player.getInventory().getItem(slot).copy();
            inventoryBackup.add(stack);
            inventoryKeys.add(isHat(stack) ? new CosmeticKey(key(stack)) : null);
        }
        var catalogueBefore = repository.snapshot(player.getUUID());
        // One key is added per stored hat, so duplicates in the catalogue count as separate
        // sources.
        for (StoredHat stored : catalogueBefore.hats()) {
            catalogueKeys.add(new CosmeticKey(stored.key()));
        }
        // Going by how the result is used, the plan gives each stand slot a source kind with an
        // index or key. It also records which equipment and inventory entries it used, plus counts
        // of matched and missing slots.
        var plan = ExactMatchPlanner.plan(standKeys, equipmentKeys, inventoryKeys, catalogueKeys);
        try {
            List<ItemStack> result = new ArrayList<>(slotCount);
            for (int slot = 0; slot < slotCount; slot++) {
                var source = plan.targets().get(slot);
                ItemStack selected =
                        switch (source.kind()) {
                            // Empty stand slots and hats found nowhere both leave the player's
                            // slot empty.
                            case EMPTY, MISSING -> ItemStack.EMPTY;
                            // The source index may differ from the target slot, so an equipped hat
                            // can move between slots.
                            case EQUIPMENT -> equipmentBackup.get(source.index()).copy();
                            case CATALOGUE -> {
                                // Null here means the catalogue no longer matches the snapshot the
                                // plan was built from. Throwing sends control to the rollback.
                                var taken = repository.take(player.getUUID(), source.key().value());
                                if (taken == null) throw new IllegalStateException("Catalogue changed while matching the hat stand");
                                yield create(taken);
                            }
                            case INVENTORY -> {
                                ItemStack copy = inventoryBackup.get(source.index()).copy();
                                // Only one item is placed in the slot; the inventory stack is
                                // reduced by one further down.
                                copy.setCount(1);
                                yield copy;
                            }
                        };
                // Apply the stand's appearance only to the copied stack, never to the
                // player's original item.
                if (!selected.isEmpty()) applyAppearance(selected, appearance(standBackup.get(slot)));
                result.add(selected);
            }

            // Counts equipped hats moved into the catalogue; these count as changes even when no
            // stand slot matched.
            int deposited = 0;
            for (int slot = 0; slot < equipmentBackup.size(); slot++) {
                // Equipped hats the plan did not reuse go into the catalogue.
                if (!plan.equipmentUsed(slot) && isHat(equipmentBackup.get(slot))) {
                    deposited += depositEach(player.getUUID(), equipmentBackup.get(slot));
                }
            }
            for (int slot = 0; slot < inventoryBackup.size(); slot++) {
                // Each used inventory slot is rewritten from its backup minus one, so a stack of 3
                // becomes 2 and a single hat becomes empty.
                if (plan.inventoryUsed(slot)) {
                    ItemStack remaining = inventoryBackup.get(slot).copy();
                    remaining.shrink(1);
                    player.getInventory().setItem(slot, remaining);
                }
            }
            for (int slot = 0; slot < result.size(); slot++) playerSlots.setItem(slot, result.get(slot));
            var container = container(player, "simplehat");
            if (container != null) container.markChanged();

            // For example, 2 matched and 1 deposited gives 3. Zero means there is nothing to save
            // or report.
            int changed = plan.matched() + deposited;
            if (changed <= 0) return 0;
            // A failed save is turned into an exception so that the catch block performs the
            // rollback.
            if (!save()) throw new IllegalStateException("Could not save catalogue changes");
            // With 2 matched, 1 deposited and 1 missing, this gives "Matched 2 hats and stored 1
            // extra hat in your catalogue. 1 requested hat was unavailable."
            String message = "Matched "
                    + plan.matched()
                    + " hat"
                    + (plan.matched() == 1 ? "" : "s")
                    + (deposited > 0 ? " and stored " + deposited + " extra hat" + (deposited == 1 ? "" : "s") + " in your catalogue." : ".")
                    + (plan.missing() > 0
                            ? " " + plan.missing() + " requested hat" + (plan.missing() == 1 ? " was" : "s were")
                                    + " unavailable."
                            : "");
            sendSnapshot(player, CatalogueFeedback.literal(message), false);
            return changed;
        } catch (RuntimeException failure) {
            // Any exception can have partially changed equipment, inventory, or
            // catalogue state. Restore all three before returning zero.
            repository.restore(player.getUUID(), catalogueBefore);
            for (int slot = 0; slot < equipmentBackup.size(); slot++) {
                playerSlots.setItem(slot, equipmentBackup.get(slot));
            }
            for (int slot = 0; slot < inventoryBackup.size(); slot++) {
                player.getInventory().setItem(slot, inventoryBackup.get(slot));
            }
            return 0;
        }
    }

    /**
     * Moves one catalogue hat into the main inventory. Both the catalogue and the 36 inventory
     * slots are snapshotted so a save failure after a successful insert can be undone.
     */
    private static CatalogueFeedback withdraw(ServerPlayer player, String requested) {
        if (!validHatKey(requested)) return CatalogueFeedback.literal("That hat is not available.");
        var before = repository.snapshot(player.getUUID());
        List<ItemStack> inventoryBefore = new ArrayList<>();
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) inventoryBefore.add(player.getInventory().getItem(slot).copy());
        // The repository gets two callbacks, a space check and then the insertion, and each builds
        // a fresh stack from the stored hat. The returned result says which step, if any, stopped
        // the withdrawal.
        var result = repository.withdraw(player.getUUID(), requested,
                stored -> hasMainInventorySpace(player, create(stored)),
                stored -> player.getInventory().add(create(stored)));
        // Only SUCCESS changed anything, so only then does a failed save need rolling back.
        if (result == CatalogueRepository.WithdrawalResult.SUCCESS && !save()) {
            repository.restore(player.getUUID(), before);
            for (int slot = 0; slot < inventoryBefore.size(); slot++) {
                player.getInventory().setItem(slot, inventoryBefore.get(slot));
            }
            return CatalogueFeedback.literal("Could not save catalogue changes; the withdrawal was not committed.");
        }
        // The switch covers every WithdrawalResult constant, and each failure gets its own
        // message.
        return switch (result) {
            case SUCCESS -> CatalogueFeedback.item(CatalogueFeedback.Kind.WITHDRAWN, requested);
            case NOT_OWNED -> CatalogueFeedback.literal("You do not own that hat.");
            case NO_SPACE -> CatalogueFeedback.literal("Cannot withdraw hat: your inventory is full.");
            case INSERT_FAILED -> CatalogueFeedback.literal("Cannot withdraw hat: your inventory changed before the hat could be inserted.");
        };
    }

    /**
     * True if any of slots 0–35 is empty, or holds the same item with the same components below
     * its maximum stack size.
     */
    private static boolean hasMainInventorySpace(ServerPlayer player, ItemStack wanted) {
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) {
            ItemStack existing = player.getInventory().getItem(slot);
            if (existing.isEmpty()
                    || (ItemStack.isSameItemSameComponents(existing, wanted)
                            && existing.getCount() < existing.getMaxStackSize())) return true;
        }
        return false;
    }

    /**
     * Puts the requested hat into one accessory slot. It prefers swapping from another equipped
     * slot, then from inventory, and only then withdraws from the catalogue. Only the catalogue
     * path changes the repository, so only that path saves.
     */
    private static CatalogueFeedback equip(ServerPlayer player, int slot, String requested) {
        // Which slots are valid and which accessory container is used both depend on whether
        // simplehats_on_hats is loaded.
        var layout = EquipmentLayout.forSimpleHatsOnHats(ModList.get().isLoaded("simplehats_on_hats"));
        if (!layout.contains(slot) || !validHatKey(requested)) {
            return CatalogueFeedback.literal("Rejected invalid equipment request.");
        }
        var container = container(player, layout.slotName());
        var items = container == null ? null : container.getAccessories();
        // The layout may allow a slot index that the live container is too small to hold.
        if (items == null || slot >= items.getContainerSize()) {
            return CatalogueFeedback.literal("The required hat slot is unavailable.");
        }
        ItemStack current = items.getItem(slot);
        if (!current.isEmpty() && !isHat(current)) {
            return CatalogueFeedback.literal("That slot contains a non-hat accessory.");
        }
        if (isHat(current) && key(current).equals(requested)) {
            return CatalogueFeedback.literal("That hat is already equipped in Hat " + (slot + 1) + ".");
        }

        // A minimum of -1 lets any slot other than the target be a source.
        int equippedSource = findEquipmentSource(items, requested, slot, -1);
        // Swapping within equipment or with inventory leaves the catalogue untouched, so no save
        // is attempted.
        if (equippedSource >= 0) {
            ItemStack replacement = items.getItem(equippedSource);
            items.setItem(equippedSource, current);
            items.setItem(slot, replacement);
            container.markChanged();
            return CatalogueFeedback.item(CatalogueFeedback.Kind.EQUIPPED_EQUIPMENT, requested);
        }
        int inventorySource = findInventorySource(player, requested);
        if (inventorySource >= 0) {
            ItemStack replacement = player.getInventory().getItem(inventorySource);
            player.getInventory().setItem(inventorySource, current);
            items.setItem(slot, replacement);
            container.markChanged();
            return CatalogueFeedback.item(CatalogueFeedback.Kind.EQUIPPED_INVENTORY, requested);
        }

        var before = repository.snapshot(player.getUUID());
        // Null means the hat is in none of the three places, and nothing has been changed.
        StoredHat replacement = repository.take(player.getUUID(), requested);
        if (replacement == null) {
            return CatalogueFeedback.literal("You do not own that hat in equipment, inventory, or catalogue.");
        }
        List<ItemStack> equipmentBefore = new ArrayList<>();
        List<ItemStack> inventoryBefore = new ArrayList<>();
        for (int equipmentSlot = 0; equipmentSlot < items.getContainerSize(); equipmentSlot++) {
            equipmentBefore.add(items.getItem(equipmentSlot).copy());
        }
        for (int inventorySlot = 0; inventorySlot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; inventorySlot++) {
            inventoryBefore.add(player.getInventory().getItem(inventorySlot).copy());
        }
        // A hat already in the slot goes to the catalogue rather than being overwritten.
        if (isHat(current)) depositEach(player.getUUID(), current);
        items.setItem(slot, create(replacement));
        container.markChanged();
        // Rollback restores the snapshot taken before the take above, along with the whole
        // accessory container and inventory.
        if (!save()) {
            repository.restore(player.getUUID(), before);
            for (int equipmentSlot = 0; equipmentSlot < equipmentBefore.size(); equipmentSlot++) {
                items.setItem(equipmentSlot, equipmentBefore.get(equipmentSlot));
            }
            for (int inventorySlot = 0; inventorySlot < inventoryBefore.size(); inventorySlot++) {
                player.getInventory().setItem(inventorySlot, inventoryBefore.get(inventorySlot));
            }
            container.markChanged();
            return CatalogueFeedback.literal(
                    "Could not save catalogue changes; the equipment change was not committed.");
        }
        return CatalogueFeedback.item(CatalogueFeedback.Kind.EQUIPPED_CATALOGUE, requested);
    }

    /**
     * Moves the hat from one accessory slot into the catalogue. The catalogue and the original
     * slot contents are backed up for rollback.
     */
    private static CatalogueFeedback storeEquipped(ServerPlayer player, int slot) {
        var layout = EquipmentLayout.forSimpleHatsOnHats(ModList.get().isLoaded("simplehats_on_hats"));
        if (!layout.contains(slot)) return CatalogueFeedback.literal("Rejected invalid equipment slot.");
        var container = container(player, layout.slotName());
        var items = container == null ? null : container.getAccessories();
        if (items == null || slot >= items.getContainerSize()) {
            return CatalogueFeedback.literal("The required hat slot is unavailable.");
        }
        ItemStack current = items.getItem(slot);
        if (!isHat(current)) return CatalogueFeedback.literal("That equipment slot is empty.");
        String storedKey = key(current);
        var before = repository.snapshot(player.getUUID());
        ItemStack equipmentBefore = current.copy();
        repository.deposit(player.getUUID(), stored(current));
        // A slot holding one hat becomes empty after shrink; the explicit setItem writes that back
        // to the container.
        current.shrink(1);
        items.setItem(slot, current);
        container.markChanged();
        if (!save()) {
            repository.restore(player.getUUID(), before);
            items.setItem(slot, equipmentBefore);
            container.markChanged();
            return CatalogueFeedback.literal("Could not save catalogue changes; the hat was not stored.");
        }
        return CatalogueFeedback.item(CatalogueFeedback.Kind.STORED, storedKey);
    }

    /**
     * Returns the first index other than target, and not below minimumExclusive, whose hat has the
     * wanted key, or -1. For example, target 0 with minimum 1 searches from index 1 upward.
     */
    private static int findEquipmentSource(
            ExpandedSimpleContainer items, String wanted, int target, int minimumExclusive) {
        for (int index = 0; index < items.getContainerSize(); index++) {
            if (index == target || index < minimumExclusive) continue;
            ItemStack candidate = items.getItem(index);
            if (isHat(candidate) && key(candidate).equals(wanted)) return index;
        }
        return -1;
    }

    /**
     * Returns the first main inventory slot (0–35) holding a hat with the wanted key, or -1.
     */
    private static int findInventorySource(ServerPlayer player, String wanted) {
        for (int index = 0; index < CatalogueProtocol.MAIN_INVENTORY_SLOTS; index++) {
            ItemStack candidate = player.getInventory().getItem(index);
            if (isHat(candidate) && key(candidate).equals(wanted)) return index;
        }
        return -1;
    }

    /**
     * Rejects keys that are not registered hats, then toggles the favorite and rolls it back if
     * saving fails.
     */
    private static String setFavorite(ServerPlayer player, String requested, boolean favorite) {
        if (!validHatKey(requested)) return "That hat is not available.";
        var before = repository.snapshot(player.getUUID());
        repository.setFavorite(player.getUUID(), requested, favorite);
        if (!save()) {
            repository.restore(player.getUUID(), before);
            return "Could not save catalogue changes; the favorite change was not committed.";
        }
        return favorite ? "Added to favorites." : "Removed from favorites.";
    }

    /**
     * Stores the current three hat slots plus captured adjustments in preset 0–23. Non-hat
     * accessories abort the save before anything changes.
     */
    private static String savePreset(ServerPlayer player, int index, String requestedName) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        // The slot container name follows the same simplehats_on_hats check as the equipment
        // layout.
        var items = slots(
                player,
                ModList.get().isLoaded("simplehats_on_hats") ? "simplehat" : "hat");
        if (items == null) return "The required hat slots are unavailable.";
        List<StoredHat> hats = new ArrayList<>();
        for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
            // Slots past the container's size are read as empty, so the preset always has exactly
            // three entries.
            ItemStack stack = slot < items.getContainerSize() ? items.getItem(slot) : ItemStack.EMPTY;
            if (!stack.isEmpty() && !isHat(stack)) return "A hat slot contains a non-hat accessory.";
            // A null entry records an empty slot.
            hats.add(isHat(stack) ? stored(stack) : null);
        }
        var adjustments = captureAdjustments(player);
        // A blank or missing name keeps the preset's existing name.
        String name = requestedName == null || requestedName.isBlank()
                ? repository.preset(player.getUUID(), index).name()
                : requestedName;
        var before = repository.snapshot(player.getUUID());
        repository.setPreset(
                player.getUUID(),
                index,
                new HatPreset(name, hats, adjustments.values(), adjustments.particles()));
        if (!save()) {
            repository.restore(player.getUUID(), before);
            return "Could not save catalogue changes; the preset was not committed.";
        }
        // The name is read back from the repository, so the message shows whatever name was
        // actually stored.
        return "Saved " + repository.preset(player.getUUID(), index).name() + ".";
    }

    /**
     * Replaces preset index with a renamed copy and saves it; the name is passed through unchecked
     * here.
     */
    private static String renamePreset(ServerPlayer player, int index, String name) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        var before = repository.snapshot(player.getUUID());
        repository.setPreset(
                player.getUUID(),
                index,
                repository.preset(player.getUUID(), index).renamed(name));
        if (!save()) {
            repository.restore(player.getUUID(), before);
            return "Could not save catalogue changes; the preset rename was not committed.";
        }
        return "Renamed preset.";
    }

    /**
     * Clears preset 0–23 and rolls back if saving fails; the message numbers presets from 1.
     */
    private static String clearPreset(ServerPlayer player, int index) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        var before = repository.snapshot(player.getUUID());
        repository.clearPreset(player.getUUID(), index);
        if (!save()) {
            repository.restore(player.getUUID(), before);
            return "Could not save catalogue changes; the preset clear was not committed.";
        }
        return "Cleared Preset " + (index + 1) + ".";
    }

    /**
     * Equips a saved preset by assigning each target slot a source greedily: equipped hats first,
     * then inventory, then the catalogue. Every result is recoloured to the preset's stored model
     * and dye. Any missing hat or failure rolls back the catalogue, equipment and inventory, and
     * returns the error text.
     */
    private static String matchPreset(ServerPlayer player, int index) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        HatPreset preset = repository.preset(player.getUUID(), index);
        String slotName = ModList.get().isLoaded("simplehats_on_hats") ? "simplehat" : "hat";
        var items = slots(player, slotName);
        if (items == null) return "The required hat slots are unavailable.";
        // Only the first three slots, or fewer on a smaller container, are checked and later
        // changed.
        for (int slot = 0; slot < Math.min(HatPreset.SLOT_COUNT, items.getContainerSize()); slot++) {
            if (!items.getItem(slot).isEmpty() && !isHat(items.getItem(slot))) {
                return "A hat slot contains a non-hat accessory.";
            }
        }

        var catalogueBefore = repository.snapshot(player.getUUID());
        List<ItemStack> equipmentBackup = new ArrayList<>();
        List<ItemStack> inventoryBackup = new ArrayList<>();
        for (int slot = 0; slot < Math.min(HatPreset.SLOT_COUNT, items.getContainerSize()); slot++) {
            equipmentBackup.add(items.getItem(slot).copy());
        }
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) {
            inventoryBackup.add(player.getInventory().getItem(slot).copy());
        }
        // The used flags make sure each equipped or inventory hat fills at most one target.
        boolean[] usedEquipment = new boolean[equipmentBackup.size()];
        boolean[] usedInventory = new boolean[CatalogueProtocol.MAIN_INVENTORY_SLOTS];
        List<ItemStack> result = new ArrayList<>();
        try {
            for (int target = 0; target < equipmentBackup.size(); target++) {
                // This assumes the preset has an entry for every target slot; savePreset always
                // stores three.
                StoredHat wanted = preset.hats().get(target);
                if (wanted == null) {
                    result.add(ItemStack.EMPTY);
                    continue;
                }
                ItemStack selected = ItemStack.EMPTY;
                for (int source = 0; source < equipmentBackup.size(); source++) {
                    if (!usedEquipment[source]
                            && isHat(equipmentBackup.get(source))
                            && key(equipmentBackup.get(source)).equals(wanted.key())) {
                        usedEquipment[source] = true;
                        selected = equipmentBackup.get(source).copy();
                        break;
                    }
                }
                if (selected.isEmpty()) {
                    for (int source = 0; source < CatalogueProtocol.MAIN_INVENTORY_SLOTS; source++) {
                        if (!usedInventory[source]
                                && isHat(inventoryBackup.get(source))
                                && key(inventoryBackup.get(source)).equals(wanted.key())) {
                            usedInventory[source] = true;
                            selected = inventoryBackup.get(source).copy();
                            selected.setCount(1);
                            break;
                        }
                    }
                    if (selected.isEmpty()) {
                        var taken = repository.take(player.getUUID(), wanted.key());
                        if (taken != null) selected = create(taken);
                    }
                }
                // A hat found nowhere aborts the whole match. With key k, the player sees "Missing
                // k; no changes were made."
                if (selected.isEmpty()) throw new IllegalStateException("Missing " + wanted.key());
                applyAppearance(
                        selected, new HatAppearanceData(wanted.modelVariant(), wanted.dyeRgb()));
                result.add(selected);
            }
            // Equipped hats the preset did not use are deposited so they are not lost when the
            // slots are overwritten.
            for (int source = 0; source < equipmentBackup.size(); source++) {
                if (!usedEquipment[source] && isHat(equipmentBackup.get(source))) {
                    depositEach(player.getUUID(), equipmentBackup.get(source));
                }
            }
            for (int source = 0; source < CatalogueProtocol.MAIN_INVENTORY_SLOTS; source++) {
                // Each used inventory slot loses exactly one item, taken from its backup copy.
                if (usedInventory[source]) {
                    ItemStack remaining = inventoryBackup.get(source).copy();
                    remaining.shrink(1);
                    player.getInventory().setItem(source, remaining);
                }
            }
            for (int target = 0; target < result.size(); target++) items.setItem(target, result.get(target));
            var container = container(player, slotName);
            if (container != null) container.markChanged();
            // Adjustments are applied only once the save has succeeded, so a save failure leaves
            // them as they were along with the slots and catalogue.
            if (!save()) throw new IllegalStateException("Could not save catalogue changes");
            applyAdjustments(player, preset);
            return "Equipped " + preset.name() + ".";
        } catch (RuntimeException failure) {
            // A null exception message gives a generic failure text; otherwise the message is
            // shown with "; no changes were made." appended.
            repository.restore(player.getUUID(), catalogueBefore);
            for (int slot = 0; slot < equipmentBackup.size(); slot++) {
                items.setItem(slot, equipmentBackup.get(slot));
            }
            for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) player.getInventory().setItem(slot, inventoryBackup.get(slot));
            return failure.getMessage() == null
                    ? "Could not match preset; no changes were made."
                    : failure.getMessage() + "; no changes were made.";
        }
    }

    /**
     * Without the adjustment bridge, the adjustments and particles of an empty preset are stored
     * instead.
     */
    private static AdjustmentData captureAdjustments(ServerPlayer player) {
        if (PRESET_ADJUSTMENTS == null) {
            return new AdjustmentData(
                    HatPreset.empty(0).adjustments(), HatPreset.empty(0).particles());
        }
        PresetAdjustments captured = PRESET_ADJUSTMENTS.capture(player);
        return new AdjustmentData(captured.values(), captured.particles());
    }

    private static void applyAdjustments(ServerPlayer player, HatPreset preset) {
        if (PRESET_ADJUSTMENTS != null) PRESET_ADJUSTMENTS.apply(player, preset);
    }

    /**
     * Returns null when the entity has no Accessories capability or no container with that name.
     */
    static AccessoriesContainer container(LivingEntity entity, String name) {
        AccessoriesCapability capability = AccessoriesCapability.get(entity);
        return capability == null ? null : capability.getContainers().get(name);
    }

    static ExpandedSimpleContainer slots(LivingEntity entity, String name) {
        var container = container(entity, name);
        return container == null ? null : container.getAccessories();
    }

    /**
     * Null and empty stacks are treated as non-hats, so callers can pass any slot contents.
     */
    static boolean isHat(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof HatItem;
    }

    /**
     * Returns the registry id as a namespace:path string; this is the key used throughout the
     * repository.
     */
    private static String key(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Accepts only strings that parse as a resource id, resolve to a HatItem, and appear in the
     * registered hat list.
     */
    private static boolean validHatKey(String value) {
        var id = ResourceLocation.tryParse(value);
        if (id == null) return false;
        Item item = BuiltInRegistries.ITEM.get(id);
        return item instanceof HatItem
                && SimpleHatsCommon.MOD_REGISTRY.getHatList().contains(item);
    }

    /** A displaced stack goes into the catalogue as one copy per item; returns how many. */
    private static int depositEach(UUID player, ItemStack stack) {
        StoredHat hat = stored(stack);
        for (int copy = 0; copy < stack.getCount(); copy++) repository.deposit(player, hat);
        return stack.getCount();
    }

    private static StoredHat stored(ItemStack stack) {
        var appearance = appearance(stack);
        return new StoredHat(key(stack), appearance.modelVariant, appearance.dyeRgb);
    }

    /**
     * A missing custom model data component reads as variant 0. Dye is recorded only for dyeable
     * hats that carry a colour, otherwise it stays null.
     */
    private static HatAppearanceData appearance(ItemStack stack) {
        var model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        Integer dye = null;
        if (stack.getItem() instanceof HatItemDyeable && stack.has(DataComponents.DYED_COLOR)) {
            var component = stack.get(DataComponents.DYED_COLOR);
            if (component != null) dye = component.rgb();
        }
        return new HatAppearanceData(model == null ? 0 : model.value(), dye);
    }

    /**
     * Rebuilds a one-item stack from the stored key and reapplies its model variant and dye.
     */
    private static ItemStack create(StoredHat stored) {
        var id = ResourceLocation.tryParse(stored.key());
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
        applyAppearance(
                stack,
                new HatAppearanceData(
                        stored.modelVariant(), stored.dyeRgb()));
        return stack;
    }

    /**
     * Variants of 0 or below remove the model component, and a null dye or a non-dyeable item
     * removes any colour. This way the stack ends with exactly the requested appearance.
     */
    private static void applyAppearance(ItemStack stack, HatAppearanceData appearance) {
        if (appearance.modelVariant > 0) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(appearance.modelVariant));
        } else {
            stack.remove(DataComponents.CUSTOM_MODEL_DATA);
        }

        if (appearance.dyeRgb != null && stack.getItem() instanceof HatItemDyeable) {
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(appearance.dyeRgb, true));
        } else {
            stack.remove(DataComponents.DYED_COLOR);
        }
    }

    /**
     * Reads repository directly, so it must only be called while the service is running; every
     * caller above checks this first.
     */
    static void sendSnapshot(
            ServerPlayer player, CatalogueFeedback feedback, boolean open) {
        PacketDistributor.sendToPlayer(
                player,
                new CatalogueSnapshotPayload(
                        counts(player),
                        favorites(player),
                        repository.presets(player.getUUID()),
                        shohPresetsAvailable(),
                        feedback,
                        open));
    }

    private static boolean shohPresetsAvailable() {
        return PRESET_ADJUSTMENTS != null;
    }

    /**
     * Returns false both when the service is stopped and when writing fails. Callers treat false
     * as the signal to roll back.
     */
    static boolean save() {
        if (repository == null) return false;
        try {
            repository.save();
            return true;
        } catch (IOException exception) {
            AcquiredTasteNeoForge.LOGGER.error("Could not save hat catalogues", exception);
            return false;
        }
    }

    /**
     * Record equality compares both fields, with null dyes equal only to null, which
     * sameAppearance relies on.
     */
    private record HatAppearanceData(int modelVariant, Integer dyeRgb) {}

    /**
     * Holds the captured adjustment values and particle flags that go into a new HatPreset.
     */
    private record AdjustmentData(List<Double> values, List<Boolean> particles) {}
}
