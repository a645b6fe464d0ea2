/*
 * Runs the server side of a per-player hat catalogue. A repository, read from a JSON file on
 * start, holds deposited hats, favorites and presets, and this class moves hats between it, the
 * player's hat accessory slots, the main inventory and hat stands. Client actions come in through
 * handle, which dispatches on the action code and answers with a full snapshot packet built by
 * sendSnapshot. Most paths that touch the catalogue take copies of the repository state and
 * affected slots, make the change, call save, and restore the copies when save returns false, so
 * items and the file stay in step. The static repository field is shared by all methods: start
 * sets it, and stop or a failed load clears it.
 */
package ixvavia.fabric;

import fonnymunkey.simplehats.SimpleHatsCommon;
import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.common.item.HatItemDyeable;

import io.netty.buffer.Unpooled;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueProtocol;
import ixvavia.common.CatalogueRepository;
import ixvavia.common.CosmeticKey;
import ixvavia.common.EquipmentLayout;
import ixvavia.common.ExactMatchPlanner;
import ixvavia.common.HatPreset;
import ixvavia.common.PresetAdjustments;
import ixvavia.common.StoredHat;

public final class FabricCatalogueService {
    /**
     * Null while the service is stopped or after a failed load. handle, sync, the stand matchers,
     * consumeUsedHat and save check it first. The integration helpers, takeExactFromCatalogue and
     * sendSnapshot do not check it.
     */
    private static CatalogueRepository repository;

    /**
     * Loaded once when the class initialises. When it is null, shohPresetsAvailable is false,
     * handle rejects preset actions, and captureAdjustments and applyAdjustments fall back to
     * doing nothing special.
     */
    private static final PresetAdjustmentBridge PRESET_ADJUSTMENTS = PresetAdjustmentBridge.load();

    private FabricCatalogueService() {
    }

    public static void start(MinecraftServer server) {
        Path path = server.method_27050(class_5218.field_24188)
            .resolve("data/simplehats_acquired_taste/catalogues.json");
        // A new repository is built on every start, so state from an earlier server run in the
        // same process is never reused.
        repository = new CatalogueRepository(path);
        try {
            repository.load();
        } catch (IOException | JsonParseException exception) {
            // A failed load leaves the service stopped, so no save overwrites the unread file.
            AcquiredTasteFabric.LOGGER.error("Could not load hat catalogues", exception);
            repository = null;
        }
    }

    public static void stop() {
        // Save runs before the field is cleared. save returns false for a null repository, so
        // stopping after a failed load writes nothing.
        save();
        repository = null;
    }

    public static void sync(class_3222 player) {
        // Sends the snapshot with no feedback and without opening the screen; does nothing when
        // the catalogue is not loaded.
        if (repository != null) sendSnapshot(player, CatalogueFeedback.none(), false);
    }

    /**
     * Other classes in this package check this before calling the integration helpers below, since
     * those dereference the repository directly.
     */
    static boolean integrationReady() {
        return repository != null;
    }

    static CatalogueRepository.PlayerState integrationSnapshot(UUID player) {
        return repository.snapshot(player);
    }

    static void integrationRestore(UUID player, CatalogueRepository.PlayerState state) {
        repository.restore(player, state);
    }

    /**
     * Deposits one catalogue entry per item in the stack and does not save; saving is left to the
     * caller.
     */
    static void integrationDeposit(UUID player, class_1799 stack) {
        depositEach(player, stack);
    }

    public static void handle(class_3222 player, int action, int slot, String key) {
        if (repository == null) return;
        // A preset action without the adjustment bridge still gets a snapshot reply, so the client
        // sees the rejection message.
        if (CatalogueProtocol.isPresetAction(action) && !shohPresetsAvailable()) {
            sendSnapshot(player, CatalogueFeedback.literal("Saved presets require compatible Simple Hats on Hats support."), false);
            return;
        }
        // STORE_EQUIPPED stores an equipped hat; OPEN and SYNC_STATE only resend the snapshot, and
        // only OPEN asks the client to open the screen.
        CatalogueFeedback feedback = switch (action) {
            case CatalogueProtocol.OPEN, CatalogueProtocol.SYNC_STATE -> CatalogueFeedback.none();
            case CatalogueProtocol.DEPOSIT_HAND -> CatalogueFeedback.literal("Hold right-click to eat a hat into your catalogue.");
            case CatalogueProtocol.WITHDRAW -> withdraw(player, key);
            case CatalogueProtocol.EQUIP -> equip(player, slot, key);
            case CatalogueProtocol.STORE_EQUIPPED -> storeEquipped(player, slot);
            // For SET_FAVORITE the slot argument doubles as a flag: any non-zero value adds the
            // favorite, zero removes it.
            case CatalogueProtocol.SET_FAVORITE -> CatalogueFeedback.literal(setFavorite(player, key, slot != 0));
            case CatalogueProtocol.PRESET_SAVE -> CatalogueFeedback.literal(savePreset(player, slot, key));
            case CatalogueProtocol.PRESET_MATCH -> CatalogueFeedback.literal(matchPreset(player, slot));
            case CatalogueProtocol.PRESET_CLEAR -> CatalogueFeedback.literal(clearPreset(player, slot));
            case CatalogueProtocol.PRESET_RENAME -> CatalogueFeedback.literal(renamePreset(player, slot, key));
            default -> CatalogueFeedback.literal("Rejected invalid catalogue action.");
        };
        // Every action that gets past the checks above, including an invalid code, ends with a
        // fresh snapshot, so the client view reflects the outcome. Only OPEN sets the open flag.
        sendSnapshot(player, feedback, action == CatalogueProtocol.OPEN);
    }

    /**
     * Matches every stand slot when {@code singleSlot} is negative, otherwise
     * only that slot. Returns the number of changes made, or zero on failure.
     */
    public static int matchStand(class_3222 player, HatDisplay stand, int singleSlot) {
        // A negative slot goes to the planner-based matchAllStand, which treats the first slots as
        // one unit. A non-negative slot uses the per-slot search in matchSingleStand.
        return singleSlot >= 0 ? matchSingleStand(player, stand, singleSlot) : matchAllStand(player, stand);
    }

    /**
     * Takes a hat whose key, model variant and dye all equal the reference's, and returns null
     * when none is stored. It neither saves nor checks that the repository is loaded.
     */
    static class_1799 takeExactFromCatalogue(UUID player, class_1799 reference) {
        HatAppearanceData appearance = appearance(reference);
        StoredHat stored = repository.take(player, key(reference), appearance.modelVariant, appearance.dyeRgb);
        return stored == null ? null : create(stored);
    }

    /**
     * Scans the main inventory in slot order and takes one item off the first stack with the same
     * key and appearance. For example, a stack of 3 yields a 1-item result and the slot keeps 2.
     * Returns null if no slot matches.
     */
    static class_1799 takeExactFromInventory(class_3222 player, class_1799 reference) {
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (sameAppearance(stack, reference)) {
                class_1799 result = stack.method_7972();
                result.method_7939(1);
                stack.method_7934(1);
                player.method_31548().method_5447(slot, stack);
                return result;
            }
        }
        return null;
    }

    /**
     * Record equality on HatAppearanceData compares the model variant and the boxed dye value, so
     * two undyed hats (null dye) with the same variant are equal.
     */
    static boolean sameAppearance(class_1799 left, class_1799 right) {
        return isHat(left) && isHat(right) && key(left).equals(key(right)) &&
            appearance(left).equals(appearance(right));
    }

    /**
     * For the target slot, sources are tried in this order: the equipped hat already has the right
     * key and is only restyled; another equipped slot is swapped in; a main-inventory slot is
     * swapped in; or a catalogue hat is taken and the old hat deposited. Copies of the catalogue,
     * hat slots and inventory are taken first, so a failed save undoes everything.
     */
    private static int matchSingleStand(class_3222 player, HatDisplay stand, int singleSlot) {
        if (repository == null) return 0;
        ExpandedSimpleContainer playerSlots = slots(player, "simplehat");
        ExpandedSimpleContainer standSlots = slots(stand, "simplehat");
        if (playerSlots == null || standSlots == null) return 0;
        CatalogueRepository.PlayerState catalogueBefore = repository.snapshot(player.method_5667());
        List<class_1799> equipmentBefore = new ArrayList<>();
        List<class_1799> inventoryBefore = new ArrayList<>();
        for (int slot = 0; slot < playerSlots.method_5439(); slot++) equipmentBefore.add(playerSlots.method_5438(slot).method_7972());
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) inventoryBefore.add(player.method_31548().method_5438(slot).method_7972());
        int matched = 0;
        int start = singleSlot >= 0 ? singleSlot : 0;
        // Reached only with singleSlot >= 0 through matchStand, so the range is exactly that one
        // slot.
        int end = singleSlot >= 0 ? singleSlot + 1 : Math.min(3, standSlots.method_5439());
        for (int slot = start; slot < end; slot++) {
            class_1799 reference = standSlots.method_5438(slot);
            if (!isHat(reference)) continue;
            String wanted = key(reference);
            class_1799 current = playerSlots.method_5438(slot);
            // A non-hat accessory in the target slot is never displaced; that slot is skipped.
            if (!current.method_7960() && !isHat(current)) continue;
            // Same key but possibly a different look: only the model variant and dye are
            // rewritten, and this still counts as a match.
            if (isHat(current) && key(current).equals(wanted)) {
                applyAppearance(current, appearance(reference));
                matched++;
                continue;
            }
            // With singleSlot set, -1 lets any other equipped slot be a source. With the all-slots
            // value, the scan skips indices below the target and the target itself, so matching
            // slot 1 searches only slots 2 and up. This leaves hats already placed in earlier
            // slots in place.
            int equippedSource = findEquipmentSource(playerSlots, wanted, slot, singleSlot < 0 ? slot : -1);
            if (equippedSource >= 0) {
                class_1799 replacement = playerSlots.method_5438(equippedSource);
                // Swap: the hat (or empty stack) being replaced moves into the source slot, so
                // nothing is lost.
                playerSlots.method_5447(equippedSource, current);
                applyAppearance(replacement, appearance(reference));
                playerSlots.method_5447(slot, replacement);
                matched++;
                continue;
            }
            int inventorySource = findInventorySource(player, wanted);
            if (inventorySource >= 0) {
                class_1799 replacement = player.method_31548().method_5438(inventorySource);
                // The whole content of the inventory slot moves into the hat slot, and the
                // displaced item takes its inventory position.
                player.method_31548().method_5447(inventorySource, current);
                applyAppearance(replacement, appearance(reference));
                playerSlots.method_5447(slot, replacement);
                matched++;
                continue;
            }
            // The lookup here is by key only; the stored look is then overwritten with the
            // stand's.
            StoredHat stored = repository.take(player.method_5667(), wanted);
            if (stored == null) continue;
            // Only a real hat is deposited. An empty slot adds nothing to the catalogue.
            if (isHat(current)) depositEach(player.method_5667(), current);
            class_1799 replacement = create(stored);
            applyAppearance(replacement, appearance(reference));
            playerSlots.method_5447(slot, replacement);
            matched++;
        }
        // Nothing is saved or sent when no slot changed. On a failed save, the catalogue, every
        // player hat slot and all main-inventory slots are put back from the copies, and 0 is
        // returned.
        if (matched > 0) {
            AccessoriesContainer container = container(player, "simplehat");
            if (container != null) container.markChanged();
            if (!save()) {
                repository.restore(player.method_5667(), catalogueBefore);
                for (int slot = 0; slot < equipmentBefore.size(); slot++) playerSlots.method_5447(slot, equipmentBefore.get(slot));
                for (int slot = 0; slot < inventoryBefore.size(); slot++) player.method_31548().method_5447(slot, inventoryBefore.get(slot));
                if (container != null) container.markChanged();
                return 0;
            }
            // Pluralised feedback, e.g. matched 1 gives "Matched 1 hat from your catalogue." and 2
            // gives "Matched 2 hats ...".
            sendSnapshot(player, CatalogueFeedback.literal("Matched " + matched + " hat"
                + (matched == 1 ? "" : "s") + " from your catalogue."), false);
        }
        return matched;
    }

    /**
     * Builds key lists for the stand, the equipped slots, the inventory and the catalogue.
     * ExactMatchPlanner picks a source for each stand slot. All replacement stacks are built from
     * the copies before any live slot is written. Any RuntimeException inside the try, including
     * the one thrown for a failed save, rolls back the catalogue, hat slots and inventory.
     */
    private static int matchAllStand(class_3222 player, HatDisplay stand) {
        if (repository == null) return 0;
        ExpandedSimpleContainer playerSlots = slots(player, "simplehat");
        ExpandedSimpleContainer standSlots = slots(stand, "simplehat");
        if (playerSlots == null || standSlots == null) return 0;

        // At most three slots, and no more than either container holds. Zero usable slots returns
        // 0 at once.
        int slotCount = Math.min(3, Math.min(playerSlots.method_5439(), standSlots.method_5439()));
        if (slotCount <= 0) return 0;

        List<class_1799> equipmentBackup = new ArrayList<>();
        List<class_1799> standBackup = new ArrayList<>();
        List<class_1799> inventoryBackup = new ArrayList<>();
        List<CosmeticKey> standKeys = new ArrayList<>();
        List<CosmeticKey> equipmentKeys = new ArrayList<>();
        List<CosmeticKey> inventoryKeys = new ArrayList<>();
        List<CosmeticKey> catalogueKeys = new ArrayList<>();
        for (int slot = 0; slot < slotCount; slot++) {
            class_1799 equipped = playerSlots.method_5438(slot).method_7972();
            class_1799 reference = standSlots.method_5438(slot).method_7972();
            // Any non-hat item in either the player's or the stand's compared slots aborts the
            // whole match before anything changes.
            if ((!equipped.method_7960() && !isHat(equipped)) || (!reference.method_7960() && !isHat(reference))) {
                return 0;
            }
            equipmentBackup.add(equipped);
            standBackup.add(reference);
            // A null key tells the planner that the slot is empty.
            equipmentKeys.add(isHat(equipped) ? new CosmeticKey(key(equipped)) : null);
            standKeys.add(isHat(reference) ? new CosmeticKey(key(reference)) : null);
        }
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot).method_7972();
            inventoryBackup.add(stack);
            inventoryKeys.add(isHat(stack) ? new CosmeticKey(key(stack)) : null);
        }
        CatalogueRepository.PlayerState catalogueBefore = repository.snapshot(player.method_5667());
        // One key per entry in the snapshot's hat list, taken before any catalogue change.
        for (StoredHat catalogueHat : catalogueBefore.hats()) catalogueKeys.add(new CosmeticKey(catalogueHat.key()));

        ExactMatchPlanner.Plan plan = ExactMatchPlanner.plan(standKeys, equipmentKeys, inventoryKeys, catalogueKeys);
        try {
            List<class_1799> result = new ArrayList<>(slotCount);
            for (int slot = 0; slot < slotCount; slot++) {
                ExactMatchPlanner.Source source = plan.targets().get(slot);
                class_1799 selected = switch (source.kind()) {
                    // Equipment and inventory sources are copied from the backups, not the live
                    // slots, so later writes cannot change what was selected.
                    case EQUIPMENT -> equipmentBackup.get(source.index()).method_7972();
                    case INVENTORY -> {
                        class_1799 stack = inventoryBackup.get(source.index()).method_7972();
                        // Only one item is taken from an inventory stack. The slot itself is
                        // reduced later through inventoryUsed.
                        stack.method_7939(1);
                        yield stack;
                    }
                    case CATALOGUE -> {
                        StoredHat stored = repository.take(player.method_5667(), source.key().value());
                        // Throwing here sends control to the catch block, which restores the
                        // catalogue and slots.
                        if (stored == null) throw new IllegalStateException("Catalogue changed while matching the hat stand");
                        yield create(stored);
                    }
                    // Both an empty stand slot and a hat that is unavailable everywhere leave the
                    // player's slot empty.
                    case EMPTY, MISSING -> class_1799.field_8037;
                };
                // Every selected hat takes the model variant and dye of the stand's hat in the
                // same slot.
                if (!selected.method_7960()) applyAppearance(selected, appearance(standBackup.get(slot)));
                result.add(selected);
            }

            int deposited = 0;
            // Equipped hats that the plan did not reuse go to the catalogue, one entry per item,
            // and are counted as deposited.
            for (int slot = 0; slot < equipmentBackup.size(); slot++) {
                if (!plan.equipmentUsed(slot) && isHat(equipmentBackup.get(slot))) {
                    deposited += depositEach(player.method_5667(), equipmentBackup.get(slot));
                }
            }
            for (int slot = 0; slot < inventoryBackup.size(); slot++) {
                // Each used inventory slot is rewritten from its backup with one item fewer, e.g.
                // a slot of 2 becomes 1.
                if (plan.inventoryUsed(slot)) {
                    class_1799 remaining = inventoryBackup.get(slot).method_7972();
                    remaining.method_7934(1);
                    player.method_31548().method_5447(slot, remaining);
                }
            }
            // Live hat slots are written only after every replacement was built without error.
            for (int slot = 0; slot < result.size(); slot++) playerSlots.method_5447(slot, result.get(slot));
            AccessoriesContainer container = container(player, "simplehat");
            if (container != null) container.markChanged();

            // Example: 2 matched plus 1 deposited gives 3. Zero returns without saving or sending
            // feedback.
            int changed = plan.matched() + deposited;
            if (changed <= 0) return 0;
            if (!save()) throw new IllegalStateException("Could not save catalogue changes");
            // Example with matched 2, deposited 1 and missing 1: "Matched 2 hats and stored 1
            // extra hat in your catalogue. 1 requested hat was unavailable."
            String message = "Matched " + plan.matched() + " hat" + (plan.matched() == 1 ? "" : "s")
                + (deposited > 0 ? " and stored " + deposited + " extra hat" + (deposited == 1 ? "" : "s")
                + " in your catalogue." : ".")
                + (plan.missing() > 0 ? " " + plan.missing() + " requested hat"
                + (plan.missing() == 1 ? " was" : "s were") + " unavailable." : "");
            sendSnapshot(player, CatalogueFeedback.literal(message), false);
            return changed;
        } catch (RuntimeException failure) {
            // Stand slots are not restored because they were only read; the copies in standBackup
            // were never written back.
            repository.restore(player.method_5667(), catalogueBefore);
            for (int slot = 0; slot < equipmentBackup.size(); slot++) playerSlots.method_5447(slot, equipmentBackup.get(slot));
            for (int slot = 0; slot < inventoryBackup.size(); slot++) player.method_31548().method_5447(slot, inventoryBackup.get(slot));
            return 0;
        }
    }

    /**
     * Deposits one item of the given stack, takes that item off the stack, and saves. On a failed
     * save, the catalogue is restored and the item is added back to the stack. The key and display
     * name are read before the stack shrinks.
     */
    public static boolean consumeUsedHat(class_3222 player, class_1799 stack) {
        if (repository == null || !isHat(stack) || stack.method_7960()) return false;
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        String hatKey = key(stack);
        class_2561 name = stack.method_7964().method_27661();
        repository.deposit(player.method_5667(), stored(stack));
        stack.method_7934(1);
        if (!save()) {
            repository.restore(player.method_5667(), before);
            stack.method_7933(1);
            return false;
        }
        sendSnapshot(player, CatalogueFeedback.item(CatalogueFeedback.Kind.ADDED, hatKey), false);
        // Sent after the snapshot, as a translatable message that carries the hat's display name.
        player.method_7353(class_2561.method_43469("feedback.simplehats_acquired_taste.added", name), true);
        return true;
    }

    /**
     * Rejects keys that are not registered hats. The repository's withdraw calls the two
     * callbacks: one checks for inventory space, the other inserts the stack. Only a SUCCESS
     * result is saved. If that save fails, the catalogue and main inventory are restored from
     * copies, so the inserted hat is removed again.
     */
    private static CatalogueFeedback withdraw(class_3222 player, String requested) {
        if (!validHatKey(requested)) return CatalogueFeedback.literal("That hat is not available.");
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        List<class_1799> inventoryBefore = new ArrayList<>();
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) inventoryBefore.add(player.method_31548().method_5438(slot).method_7972());
        CatalogueRepository.WithdrawalResult result = repository.withdraw(player.method_5667(), requested,
            stored -> hasMainInventorySpace(player, create(stored)),
            stored -> player.method_31548().method_7394(create(stored)));
        if (result == CatalogueRepository.WithdrawalResult.SUCCESS && !save()) {
            repository.restore(player.method_5667(), before);
            for (int slot = 0; slot < inventoryBefore.size(); slot++) {
                player.method_31548().method_5447(slot, inventoryBefore.get(slot));
            }
            return CatalogueFeedback.literal("Could not save catalogue changes; the withdrawal was not committed.");
        }
        return switch (result) {
            case SUCCESS -> CatalogueFeedback.item(CatalogueFeedback.Kind.WITHDRAWN, requested);
            case NOT_OWNED -> CatalogueFeedback.literal("You do not own that hat.");
            case NO_SPACE -> CatalogueFeedback.literal("Cannot withdraw hat: your inventory is full.");
            case INSERT_FAILED -> CatalogueFeedback.literal("Cannot withdraw hat: your inventory changed before the hat could be inserted.");
        };
    }

    /**
     * True if some main-inventory slot is empty, or holds a stack the comparison call matches with
     * the wanted stack and whose count is below its maximum. Slots past MAIN_INVENTORY_SLOTS are
     * not considered.
     */
    private static boolean hasMainInventorySpace(class_3222 player, class_1799 wanted) {
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) {
            class_1799 existing = player.method_31548().method_5438(slot);
            if (existing.method_7960() ||
                (class_1799.method_31577(existing, wanted) && existing.method_7947() < existing.method_7914())) {
                return true;
            }
        }
        return false;
    }

    private static CatalogueFeedback equip(class_3222 player, int slot, String requested) {
        // The slot group and its valid indices depend on whether simplehats_on_hats is loaded.
        EquipmentLayout layout = EquipmentLayout.forSimpleHatsOnHats(
            FabricLoader.getInstance().isModLoaded("simplehats_on_hats"));
        if (!layout.contains(slot) || !validHatKey(requested)) {
            return CatalogueFeedback.literal("Rejected invalid equipment request.");
        }
        AccessoriesContainer container = container(player, layout.slotName());
        ExpandedSimpleContainer items = container == null ? null : container.getAccessories();
        if (items == null || slot >= items.method_5439()) {
            return CatalogueFeedback.literal("The required hat slot is unavailable.");
        }
        class_1799 current = items.method_5438(slot);
        if (!current.method_7960() && !isHat(current)) {
            return CatalogueFeedback.literal("That slot contains a non-hat accessory.");
        }
        // Requesting the hat already in that slot changes nothing and saves nothing.
        if (isHat(current) && key(current).equals(requested)) {
            return CatalogueFeedback.literal("That hat is already equipped in Hat " + (slot + 1) + ".");
        }

        // -1 means any other equipped slot can be the source. Swapping within equipment, or with
        // the inventory below, leaves the catalogue untouched, so those branches do not save.
        int equippedSource = findEquipmentSource(items, requested, slot, -1);
        if (equippedSource >= 0) {
            class_1799 replacement = items.method_5438(equippedSource);
            items.method_5447(equippedSource, current);
            items.method_5447(slot, replacement);
            container.markChanged();
            return CatalogueFeedback.item(CatalogueFeedback.Kind.EQUIPPED_EQUIPMENT, requested);
        }

        int inventorySource = findInventorySource(player, requested);
        if (inventorySource >= 0) {
            class_1799 replacement = player.method_31548().method_5438(inventorySource);
            player.method_31548().method_5447(inventorySource, current);
            items.method_5447(slot, replacement);
            container.markChanged();
            return CatalogueFeedback.item(CatalogueFeedback.Kind.EQUIPPED_INVENTORY, requested);
        }

        // The catalogue snapshot is taken before take, so restore also undoes the removal of the
        // hat.
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        StoredHat stored = repository.take(player.method_5667(), requested);
        // take found nothing, so the catalogue is unchanged and no rollback is needed.
        if (stored == null) return CatalogueFeedback.literal("You do not own that hat in equipment, inventory, or catalogue.");
        // Slot copies are taken before the displaced hat is deposited and the new one placed, so a
        // failed save can restore them.
        List<class_1799> equipmentBefore = new ArrayList<>();
        List<class_1799> inventoryBefore = new ArrayList<>();
        for (int equipmentSlot = 0; equipmentSlot < items.method_5439(); equipmentSlot++) {
            equipmentBefore.add(items.method_5438(equipmentSlot).method_7972());
        }
        for (int inventorySlot = 0; inventorySlot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; inventorySlot++) {
            inventoryBefore.add(player.method_31548().method_5438(inventorySlot).method_7972());
        }
        // Every item of the replaced hat stack goes into the catalogue before the slot is
        // overwritten.
        if (isHat(current)) depositEach(player.method_5667(), current);
        items.method_5447(slot, create(stored));
        container.markChanged();
        if (!save()) {
            repository.restore(player.method_5667(), before);
            for (int equipmentSlot = 0; equipmentSlot < equipmentBefore.size(); equipmentSlot++) {
                items.method_5447(equipmentSlot, equipmentBefore.get(equipmentSlot));
            }
            for (int inventorySlot = 0; inventorySlot < inventoryBefore.size(); inventorySlot++) {
                player.method_31548().method_5447(inventorySlot, inventoryBefore.get(inventorySlot));
            }
            container.markChanged();
            return CatalogueFeedback.literal("Could not save catalogue changes; the equipment change was not committed.");
        }
        return CatalogueFeedback.item(CatalogueFeedback.Kind.EQUIPPED_CATALOGUE, requested);
    }

    /**
     * Moves one item of the equipped hat into the catalogue. For a single hat this empties the
     * slot. A failed save restores both the catalogue and the slot.
     */
    private static CatalogueFeedback storeEquipped(class_3222 player, int slot) {
        EquipmentLayout layout = EquipmentLayout.forSimpleHatsOnHats(
            FabricLoader.getInstance().isModLoaded("simplehats_on_hats"));
        if (!layout.contains(slot)) return CatalogueFeedback.literal("Rejected invalid equipment slot.");
        AccessoriesContainer container = container(player, layout.slotName());
        ExpandedSimpleContainer items = container == null ? null : container.getAccessories();
        if (items == null || slot >= items.method_5439()) {
            return CatalogueFeedback.literal("The required hat slot is unavailable.");
        }
        class_1799 current = items.method_5438(slot);
        if (!isHat(current)) return CatalogueFeedback.literal("That equipment slot is empty.");
        String storedKey = key(current);
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        // The copy is taken before the count drops, so it can restore the original slot content.
        class_1799 equipmentBefore = current.method_7972();
        repository.deposit(player.method_5667(), stored(current));
        current.method_7934(1);
        items.method_5447(slot, current);
        container.markChanged();
        if (!save()) {
            repository.restore(player.method_5667(), before);
            items.method_5447(slot, equipmentBefore);
            container.markChanged();
            return CatalogueFeedback.literal("Could not save catalogue changes; the hat was not stored.");
        }
        return CatalogueFeedback.item(CatalogueFeedback.Kind.STORED, storedKey);
    }

    /**
     * Returns the first index holding a hat with the wanted key, skipping the target and every
     * index below minimumExclusive, or -1 if none. Example: target 1 with minimumExclusive 1
     * checks only indices 2 and up.
     */
    private static int findEquipmentSource(ExpandedSimpleContainer items, String wanted, int target,
                                           int minimumExclusive) {
        for (int index = 0; index < items.method_5439(); index++) {
            if (index == target || index < minimumExclusive) continue;
            class_1799 candidate = items.method_5438(index);
            if (isHat(candidate) && key(candidate).equals(wanted)) return index;
        }
        return -1;
    }

    /**
     * First main-inventory slot whose hat has the wanted key, or -1.
     */
    private static int findInventorySource(class_3222 player, String wanted) {
        for (int index = 0; index < CatalogueProtocol.MAIN_INVENTORY_SLOTS; index++) {
            class_1799 candidate = player.method_31548().method_5438(index);
            if (isHat(candidate) && key(candidate).equals(wanted)) return index;
        }
        return -1;
    }

    /**
     * Rejects unknown keys before taking a snapshot. Setting a favorite that is already set still
     * saves.
     */
    private static String setFavorite(class_3222 player, String requested, boolean favorite) {
        if (!validHatKey(requested)) return "That hat is not available.";
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        repository.setFavorite(player.method_5667(), requested, favorite);
        if (!save()) {
            repository.restore(player.method_5667(), before);
            return "Could not save catalogue changes; the favorite change was not committed.";
        }
        return favorite ? "Added to favorites." : "Removed from favorites.";
    }

    /**
     * Records the first SLOT_COUNT hat slots, with null for each empty one, plus the current
     * adjustment values, into preset index. Slots the container lacks count as empty, so the
     * preset always gets SLOT_COUNT entries. A non-hat accessory aborts before any change.
     */
    private static String savePreset(class_3222 player, int index, String requestedName) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        String slotName = FabricLoader.getInstance().isModLoaded("simplehats_on_hats") ? "simplehat" : "hat";
        ExpandedSimpleContainer items = slots(player, slotName);
        if (items == null) return "The required hat slots are unavailable.";
        List<StoredHat> hats = new ArrayList<>();
        for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
            class_1799 stack = slot < items.method_5439() ? items.method_5438(slot) : class_1799.field_8037;
            if (!stack.method_7960() && !isHat(stack)) return "A hat slot contains a non-hat accessory.";
            hats.add(isHat(stack) ? stored(stack) : null);
        }
        AdjustmentData adjustments = captureAdjustments(player);
        // A null or blank requested name keeps the name the preset already has.
        String name = requestedName == null || requestedName.isBlank() ? repository.preset(player.method_5667(), index).name() : requestedName;
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        repository.setPreset(player.method_5667(), index, new HatPreset(name, hats,
            adjustments.values, adjustments.particles));
        if (!save()) {
            repository.restore(player.method_5667(), before);
            return "Could not save catalogue changes; the preset was not committed.";
        }
        // The name is read back from the repository after the save, not taken from the request.
        return "Saved " + repository.preset(player.method_5667(), index).name() + ".";
    }

    /**
     * Replaces the preset with a renamed copy, keeping its hats and adjustments, and saves; the
     * catalogue is restored if the save fails.
     */
    private static String renamePreset(class_3222 player, int index, String name) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        repository.setPreset(player.method_5667(), index, repository.preset(player.method_5667(), index).renamed(name));
        if (!save()) {
            repository.restore(player.method_5667(), before);
            return "Could not save catalogue changes; the preset rename was not committed.";
        }
        return "Renamed preset.";
    }

    private static String clearPreset(class_3222 player, int index) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        CatalogueRepository.PlayerState before = repository.snapshot(player.method_5667());
        repository.clearPreset(player.method_5667(), index);
        if (!save()) {
            repository.restore(player.method_5667(), before);
            return "Could not save catalogue changes; the preset clear was not committed.";
        }
        // Shown 1-based: index 0 gives "Cleared Preset 1."
        return "Cleared Preset " + (index + 1) + ".";
    }

    /**
     * All-or-nothing. For each target slot it takes the first unused equipped hat with the wanted
     * key, then the first unused inventory hat, then a catalogue hat. A hat missing everywhere
     * throws, and the catch block restores the catalogue, hat slots and inventory. Look comes from
     * the preset entry. Adjustments are applied only after a successful save.
     */
    private static String matchPreset(class_3222 player, int index) {
        if (index < 0 || index >= HatPreset.PRESET_COUNT) return "Rejected invalid preset.";
        HatPreset preset = repository.preset(player.method_5667(), index);
        String slotName = FabricLoader.getInstance().isModLoaded("simplehats_on_hats") ? "simplehat" : "hat";
        ExpandedSimpleContainer items = slots(player, slotName);
        if (items == null) return "The required hat slots are unavailable.";

        // Reject non-hat items before removing anything.
        for (int slot = 0; slot < Math.min(HatPreset.SLOT_COUNT, items.method_5439()); slot++) {
            if (!items.method_5438(slot).method_7960() && !isHat(items.method_5438(slot))) {
                return "A hat slot contains a non-hat accessory.";
            }
        }

        CatalogueRepository.PlayerState catalogueBefore = repository.snapshot(player.method_5667());
        List<class_1799> equipmentBackup = new ArrayList<>();
        List<class_1799> inventoryBackup = new ArrayList<>();
        // Only slots up to the smaller of SLOT_COUNT and the container size are matched or backed
        // up.
        for (int slot = 0; slot < Math.min(HatPreset.SLOT_COUNT, items.method_5439()); slot++) {
            equipmentBackup.add(items.method_5438(slot).method_7972());
        }
        for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) inventoryBackup.add(player.method_31548().method_5438(slot).method_7972());

        // These flags stop one source item from filling two target slots, and they also mark which
        // equipped hats get deposited and which inventory slots get reduced.
        boolean[] usedEquipment = new boolean[equipmentBackup.size()];
        boolean[] usedInventory = new boolean[CatalogueProtocol.MAIN_INVENTORY_SLOTS];
        List<class_1799> result = new ArrayList<>();
        try {
            for (int target = 0; target < equipmentBackup.size(); target++) {
                StoredHat wanted = preset.hats().get(target);
                // A null preset entry empties the slot. Any hat there stays unused and is
                // deposited below.
                if (wanted == null) {
                    result.add(class_1799.field_8037);
                    continue;
                }
                class_1799 selected = class_1799.field_8037;
                for (int source = 0; source < equipmentBackup.size(); source++) {
                    if (!usedEquipment[source] && isHat(equipmentBackup.get(source)) &&
                        key(equipmentBackup.get(source)).equals(wanted.key())) {
                        usedEquipment[source] = true;
                        selected = equipmentBackup.get(source).method_7972();
                        break;
                    }
                }
                if (selected.method_7960()) {
                    for (int source = 0; source < CatalogueProtocol.MAIN_INVENTORY_SLOTS; source++) {
                        if (!usedInventory[source] && isHat(inventoryBackup.get(source)) &&
                            key(inventoryBackup.get(source)).equals(wanted.key())) {
                            usedInventory[source] = true;
                            selected = inventoryBackup.get(source).method_7972();
                            selected.method_7939(1);
                            break;
                        }
                    }
                }
                if (selected.method_7960()) {
                    StoredHat stored = repository.take(player.method_5667(), wanted.key());
                    if (stored != null) selected = create(stored);
                }
                // The message is shown to the player, e.g. "Missing <key>; no changes were made."
                if (selected.method_7960()) throw new IllegalStateException("Missing " + wanted.key());
                // The selected hat takes the preset entry's model variant and dye, not the look of
                // the source it came from.
                applyAppearance(selected, new HatAppearanceData(wanted.modelVariant(), wanted.dyeRgb()));
                result.add(selected);
            }

            // Removed old hats are deposited before replacements are applied.
            for (int source = 0; source < equipmentBackup.size(); source++) {
                if (!usedEquipment[source] && isHat(equipmentBackup.get(source))) {
                    depositEach(player.method_5667(), equipmentBackup.get(source));
                }
            }
            for (int source = 0; source < CatalogueProtocol.MAIN_INVENTORY_SLOTS; source++) {
                if (usedInventory[source]) {
                    class_1799 remaining = inventoryBackup.get(source).method_7972();
                    remaining.method_7934(1);
                    player.method_31548().method_5447(source, remaining);
                }
            }
            for (int target = 0; target < result.size(); target++) items.method_5447(target, result.get(target));
            AccessoriesContainer container = container(player, slotName);
            if (container != null) container.markChanged();
            if (!save()) throw new IllegalStateException("Could not save catalogue changes");
            applyAdjustments(player, preset);
            return "Equipped " + preset.name() + ".";
        } catch (RuntimeException failure) {
            repository.restore(player.method_5667(), catalogueBefore);
            for (int slot = 0; slot < equipmentBackup.size(); slot++) items.method_5447(slot, equipmentBackup.get(slot));
            for (int slot = 0; slot < CatalogueProtocol.MAIN_INVENTORY_SLOTS; slot++) player.method_31548().method_5447(slot, inventoryBackup.get(slot));
            // A failure with no message gets the generic text; otherwise the message is followed
            // by "; no changes were made."
            return failure.getMessage() == null ? "Could not match preset; no changes were made." :
                failure.getMessage() + "; no changes were made.";
        }
    }

    /**
     * Holds the two lists that go into a HatPreset: adjustment values and particle flags.
     */
    private static final class AdjustmentData {
        private final List<Double> values;
        private final List<Boolean> particles;

        private AdjustmentData(List<Double> values, List<Boolean> particles) {
            this.values = values;
            this.particles = particles;
        }
    }

    /**
     * Without the bridge, the lists of an empty preset are used, so a saved preset still has lists
     * of the usual shape.
     */
    private static AdjustmentData captureAdjustments(class_3222 player) {
        if (PRESET_ADJUSTMENTS == null) {
            return new AdjustmentData(HatPreset.empty(0).adjustments(), HatPreset.empty(0).particles());
        }
        PresetAdjustments captured = PRESET_ADJUSTMENTS.capture(player);
        return new AdjustmentData(captured.values(), captured.particles());
    }

    private static void applyAdjustments(class_3222 player, HatPreset preset) {
        if (PRESET_ADJUSTMENTS != null) PRESET_ADJUSTMENTS.apply(player, preset);
    }

    /**
     * Null if the entity has no accessories capability or no container under that name.
     */
    static AccessoriesContainer container(class_1309 entity, String name) {
        AccessoriesCapability capability = AccessoriesCapability.get(entity);
        return capability == null ? null : capability.getContainers().get(name);
    }

    static ExpandedSimpleContainer slots(class_1309 entity, String name) {
        AccessoriesContainer container = container(entity, name);
        return container == null ? null : container.getAccessories();
    }

    /**
     * Null-safe and empty-safe, so callers can pass any slot content straight in.
     */
    static boolean isHat(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof HatItem;
    }

    /**
     * The registry id of the stack's item as a string; the catalogue, favorites and packets all
     * use this as the hat key.
     */
    private static String key(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    /**
     * Turns a string the id constructor rejects into null instead of an exception.
     */
    private static class_2960 parse(String value) {
        try {
            return new class_2960(value);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Gate for keys sent by the client: the string must parse, resolve to a HatItem in the
     * registry, and appear in Simple Hats' own hat list.
     */
    private static boolean validHatKey(String value) {
        class_2960 id = parse(value);
        return id != null && class_7923.field_41178.method_10223(id) instanceof HatItem &&
            SimpleHatsCommon.MOD_REGISTRY.getHatList().contains(class_7923.field_41178.method_10223(id));
    }

    /** A displaced stack goes into the catalogue as one copy per item; returns how many. */
    private static int depositEach(UUID player, class_1799 stack) {
        // All copies share one StoredHat. Example: a stack of 3 makes three deposits and returns
        // 3; an empty stack makes none.
        StoredHat hat = stored(stack);
        for (int copy = 0; copy < stack.method_7947(); copy++) repository.deposit(player, hat);
        return stack.method_7947();
    }

    private static StoredHat stored(class_1799 stack) {
        HatAppearanceData appearance = appearance(stack);
        return new StoredHat(key(stack), appearance.modelVariant, appearance.dyeRgb);
    }

    /**
     * A null dyeRgb means undyed; model variant 0 means no CustomModelData.
     */
    private record HatAppearanceData(int modelVariant, Integer dyeRgb) {
    }

    private static HatAppearanceData appearance(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        // Without a tag the variant reads as 0.
        int model = nbt == null ? 0 : nbt.method_10550("CustomModelData");
        Integer dye = null;
        class_2487 display = stack.method_7941("display");
        // Dye is read only for dyeable hats that carry a display color. It is masked to 24 bits,
        // e.g. 0xFF123456 becomes 0x123456.
        if (stack.method_7909() instanceof HatItemDyeable && display != null && display.method_10545("color")) {
            dye = display.method_10550("color") & 0xFFFFFF;
        }
        return new HatAppearanceData(model, dye);
    }

    /**
     * Expects a key that resolves to a registered item; parse returns null for a bad key and
     * nothing here checks it.
     */
    private static class_1799 create(StoredHat stored) {
        class_2960 id = parse(stored.key());
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id));
        applyAppearance(stack, new HatAppearanceData(stored.modelVariant(), stored.dyeRgb()));
        return stack;
    }

    private static void applyAppearance(class_1799 stack, HatAppearanceData appearance) {
        class_2487 nbt = stack.method_7948();
        // Variant 0 or less removes the tag, so appearance on the result reads back 0.
        if (appearance.modelVariant > 0) nbt.method_10569("CustomModelData", appearance.modelVariant);
        else nbt.method_10551("CustomModelData");
        // A non-null dye on a non-dyeable hat is dropped, and any existing color is cleared, so
        // the item matches the requested look.
        if (appearance.dyeRgb != null && stack.method_7909() instanceof HatItemDyeable) {
            stack.method_7911("display").method_10569("color", appearance.dyeRgb);
        } else {
            class_2487 display = stack.method_7941("display");
            if (display != null) display.method_10551("color");
        }
    }

    /**
     * Packet layout, which the client must read in the same order: hat counts (size, then key and
     * count pairs), favorite keys (size, then keys), presets, the preset-support flag, the
     * feedback kind ordinal, hat key, literal text (up to 512 characters) and the open flag.
     * Requires a loaded repository.
     */
    static void sendSnapshot(class_3222 player, CatalogueFeedback feedback, boolean open) {
        class_2540 buffer = new class_2540(Unpooled.buffer());
        Map<String, Integer> counts = repository.counts(player.method_5667());
        buffer.method_10804(counts.size());
        counts.forEach((key, count) -> buffer.method_10788(key, CatalogueProtocol.MAX_KEY_LENGTH).method_10804(count));
        Set<String> favorites = repository.favorites(player.method_5667());
        buffer.method_10804(favorites.size());
        favorites.forEach(key -> buffer.method_10788(key, CatalogueProtocol.MAX_KEY_LENGTH));
        writePresets(buffer, repository.presets(player.method_5667()));
        buffer.writeBoolean(shohPresetsAvailable());
        buffer.method_10804(feedback.kind().ordinal());
        buffer.method_10788(feedback.hatKey(), CatalogueProtocol.MAX_KEY_LENGTH);
        buffer.method_10788(feedback.literal(), 512);
        buffer.writeBoolean(open);
        ServerPlayNetworking.send(player, AcquiredTasteFabric.SNAPSHOT, buffer);
    }

    private static boolean shohPresetsAvailable() {
        return PRESET_ADJUSTMENTS != null;
    }

    /**
     * Always writes PRESET_COUNT presets and pads with empty ones when the repository returns
     * fewer. For each hat entry it writes a presence flag, then the key, model variant, dye flag
     * and optional dye int. After the hats come every adjustment double and every particle flag.
     * Names are limited to 32 characters.
     */
    private static void writePresets(class_2540 buffer, List<HatPreset> presets) {
        buffer.method_10804(HatPreset.PRESET_COUNT);
        for (int i = 0; i < HatPreset.PRESET_COUNT; i++) {
            HatPreset preset = i < presets.size() ? presets.get(i) : HatPreset.empty(i);
            buffer.method_10788(preset.name(), 32);
            for (StoredHat hat : preset.hats()) {
                buffer.writeBoolean(hat != null);
                if (hat != null) {
                    buffer.method_10788(hat.key(), CatalogueProtocol.MAX_KEY_LENGTH).method_10804(hat.modelVariant()).writeBoolean(hat.dyeRgb() != null);
                    if (hat.dyeRgb() != null) buffer.writeInt(hat.dyeRgb());
                }
            }
            for (double value : preset.adjustments()) buffer.writeDouble(value);
            for (boolean value : preset.particles()) buffer.writeBoolean(value);
        }
    }

    /**
     * False for a missing repository or an IO failure, which is logged. Callers treat false as the
     * signal to restore their snapshots.
     */
    static boolean save() {
        if (repository == null) return false;
        try {
            repository.save();
            return true;
        } catch (IOException exception) {
            AcquiredTasteFabric.LOGGER.error("Could not save hat catalogues", exception);
            return false;
        }
    }
}
