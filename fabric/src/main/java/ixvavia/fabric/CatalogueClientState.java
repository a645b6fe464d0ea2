/*
 * Holds the client's latest catalogue snapshot (hat counts, favorites, presets and the SHOH preset
 * flag) together with two local view settings: sort mode and first visible preset. accept replaces
 * the snapshot with unmodifiable copies, opens the CatalogueScreen or switches it to the preset
 * page when the snapshot asks for it, and refreshes any open catalogue with formatted feedback. A
 * shared PresetOpenRequest carries the wish to land on the preset page from requestPresets or
 * cancelPresetRequest calls to the next snapshot. The packet receiver reaches accept through
 * client.execute.
 */
package ixvavia.fabric;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueRepository;
import ixvavia.common.FeedbackPresentation;
import ixvavia.common.HatPreset;
import ixvavia.common.PresetOpenRequest;

@Environment(EnvType.CLIENT)
public final class CatalogueClientState {
    @Environment(EnvType.CLIENT)
    public enum SortMode {
        QUANTITY_OWNED, ALPHABETICAL, LOOT_BAG;

        /**
         * Cycles the three modes in declaration order, wrapping from LOOT_BAG back to
         * QUANTITY_OWNED.
         */
        public SortMode next() {
            return switch (this) {
                case QUANTITY_OWNED -> ALPHABETICAL;
                case ALPHABETICAL -> LOOT_BAG;
                case LOOT_BAG -> QUANTITY_OWNED;
            };
        }
    }

    /**
     * Counts and favorites are empty until the first snapshot. Presets start as the repository
     * defaults, so the preset page has entries before any server data arrives.
     */
    private static Map<String, Integer> counts = Map.of();
    private static Set<String> favorites = Set.of();
    private static List<HatPreset> presets = List.copyOf(CatalogueRepository.defaultPresets());
    private static boolean shohPresetsAvailable;
    private static int presetFirstVisible;
    // Start sorted by quantity owned.
    private static SortMode sortMode = SortMode.QUANTITY_OWNED;
    private static final PresetOpenRequest PRESET_OPEN_REQUEST = new PresetOpenRequest();

    private CatalogueClientState() { }

    public static Map<String, Integer> counts() { return counts; }
    public static Set<String> favorites() { return favorites; }
    public static boolean isFavorite(String key) { return favorites.contains(key); }
    public static SortMode sortMode() { return sortMode; }
    public static List<HatPreset> presets() { return presets; }
    public static boolean shohPresetsAvailable() { return shohPresetsAvailable; }
    public static int presetFirstVisible() { return presetFirstVisible; }

    public static void setPresetFirstVisible(int value) {
        // Clamps to 0..23. Example: -5 becomes 0 and 40 becomes 23.
        presetFirstVisible = Math.max(0, Math.min(23, value));
    }

    public static void setSortMode(SortMode value) {
        // Null falls back to the default QUANTITY_OWNED.
        sortMode = value == null ? SortMode.QUANTITY_OWNED : value;
    }

    public static void requestPresets() { PRESET_OPEN_REQUEST.request(); }
    public static void cancelPresetRequest() { PRESET_OPEN_REQUEST.cancel(); }

    public static void accept(Map<String, Integer> newCounts, Set<String> newFavorites,
            List<HatPreset> newPresets, boolean shohAvailable, CatalogueFeedback feedback,
            boolean open) {
        // Copies keep later changes to the caller's collections out of the stored state. The
        // copyOf methods also throw on null keys, values or elements.
        counts = Map.copyOf(newCounts);
        favorites = Set.copyOf(newFavorites);
        presets = List.copyOf(newPresets);
        shohPresetsAvailable = shohAvailable;
        class_310 client = class_310.method_1551();
        // Called for every snapshot, before the open check, so the pending request is handled even
        // when open is false. Its result only matters when open is true.
        boolean openPresets = PRESET_OPEN_REQUEST.consumeForSnapshot(open);
        if (open) {
            // An already open CatalogueScreen is reused, so OPEN while the menu is showing keeps
            // the current screen instead of creating a new one.
            if (!(client.field_1755 instanceof CatalogueScreen)) {
                client.method_1507(new CatalogueScreen());
            }
            // The screen is checked again after method_1507, so the page switch applies to
            // whichever CatalogueScreen is now current.
            if (openPresets && client.field_1755 instanceof CatalogueScreen screen) {
                screen.openPresetPage();
            }
        }
        FeedbackPresentation message = formatFeedback(feedback);
        if (client.field_1755 instanceof CatalogueScreen screen) {
            // Refresh an open catalogue even when this snapshot does not open it.
            screen.refresh(message.display(), message.tooltip());
        }
    }

    private static FeedbackPresentation formatFeedback(CatalogueFeedback feedback) {
        // Null or NONE feedback gives an empty presentation. LITERAL uses its literal text both as
        // the display line and as the tooltip.
        if (feedback == null || feedback.kind() == CatalogueFeedback.Kind.NONE) {
            return FeedbackPresentation.none();
        }
        if (feedback.kind() == CatalogueFeedback.Kind.LITERAL) {
            return new FeedbackPresentation(feedback.literal(), feedback.literal());
        }
        // The hat name falls back to the unknown_hat translation when method_12829 returns null or
        // the class_7923.field_41178 lookup is empty. Otherwise it is the name of a class_1799
        // built from the item.
        class_2561 hat = class_2561.method_43471("feedback.simplehats_acquired_taste.unknown_hat");
        class_2960 id = class_2960.method_12829(feedback.hatKey());
        if (id != null) {
            hat = class_7923.field_41178.method_17966(id)
                    .map(item -> new class_1799(item).method_7964()).orElse(hat);
        }
        String fullKey = switch (feedback.kind()) {
            case ADDED -> "feedback.simplehats_acquired_taste.added";
            case EQUIPPED_EQUIPMENT -> "feedback.simplehats_acquired_taste.equipped_equipment";
            case EQUIPPED_INVENTORY -> "feedback.simplehats_acquired_taste.equipped_inventory";
            case EQUIPPED_CATALOGUE -> "feedback.simplehats_acquired_taste.equipped_catalogue";
            case STORED -> "feedback.simplehats_acquired_taste.stored";
            case WITHDRAWN -> "feedback.simplehats_acquired_taste.withdrawn";
            default -> "feedback.simplehats_acquired_taste.unknown_hat";
        };
        String full = class_2561.method_43469(fullKey, hat).getString();
        // The display line uses a short translation for each kind, and kinds without one (null)
        // display the full text. The full text is always the tooltip. Example: EQUIPPED_INVENTORY
        // displays short_equipped and uses equipped_inventory as the tooltip, each formatted with
        // the hat name.
        String shortKey = switch (feedback.kind()) {
            case ADDED -> "feedback.simplehats_acquired_taste.short_added";
            case EQUIPPED_EQUIPMENT, EQUIPPED_INVENTORY, EQUIPPED_CATALOGUE ->
                    "feedback.simplehats_acquired_taste.short_equipped";
            case STORED -> "feedback.simplehats_acquired_taste.short_stored";
            case WITHDRAWN -> "feedback.simplehats_acquired_taste.short_withdrawn";
            default -> null;
        };
        String display = shortKey == null ? full : class_2561.method_43469(shortKey, hat).getString();
        return new FeedbackPresentation(display, full);
    }
}
