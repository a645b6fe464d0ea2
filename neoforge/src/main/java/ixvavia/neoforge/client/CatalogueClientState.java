/*
 * Holds the latest server snapshot of hat counts, favorites and presets, along with UI settings
 * such as sort mode and preset scroll position, in static fields shared by the client classes.
 * accept replaces the snapshot data, opens or refreshes CatalogueScreen, and turns the snapshot's
 * feedback into display and tooltip strings. A pending preset-page request is tracked in a
 * PresetOpenRequest so that the next opening snapshot can land on the preset page.
 */
package ixvavia.neoforge.client;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueRepository;
import ixvavia.common.FeedbackPresentation;
import ixvavia.common.HatPreset;
import ixvavia.common.PresetOpenRequest;
import ixvavia.neoforge.CatalogueSnapshotPayload;

/** Client-side catalogue data retained after the catalogue screen closes. */
public final class CatalogueClientState {
    /**
     * next cycles QUANTITY_OWNED, then ALPHABETICAL, then LOOT_BAG, and then back to
     * QUANTITY_OWNED.
     */
    public enum SortMode { QUANTITY_OWNED, ALPHABETICAL, LOOT_BAG;
        public SortMode next() { return switch (this) { case QUANTITY_OWNED -> ALPHABETICAL; case ALPHABETICAL -> LOOT_BAG; case LOOT_BAG -> QUANTITY_OWNED; }; }
    }
    /**
     * Empty until the first snapshot arrives. accept always replaces these fields with immutable
     * copies.
     */
    private static Map<String, Integer> counts = Map.of();
    private static Set<String> favorites = Set.of();
    /**
     * Until a snapshot arrives, the default presets from CatalogueRepository are shown.
     */
    private static List<HatPreset> presets = List.copyOf(CatalogueRepository.defaultPresets());
    private static boolean shohPresetsAvailable;
    private static int presetFirstVisible;
    private static SortMode sortMode = SortMode.QUANTITY_OWNED;
    private static final PresetOpenRequest PRESET_OPEN_REQUEST = new PresetOpenRequest();

    private CatalogueClientState() {}
    public static Map<String, Integer> counts() { return counts; }
    public static Set<String> favorites() { return favorites; }
    public static boolean isFavorite(String key) { return favorites.contains(key); }
    public static SortMode sortMode() { return sortMode; }
    public static List<HatPreset> presets() { return presets; }
    public static boolean shohPresetsAvailable() { return shohPresetsAvailable; }
    public static int presetFirstVisible() { return presetFirstVisible; }
    /**
     * Clamped to the range 0 to 23: for example 30 becomes 23 and -4 becomes 0.
     */
    public static void setPresetFirstVisible(int value) { presetFirstVisible = Math.max(0, Math.min(23, value)); }
    /**
     * A null value resets the sort mode to QUANTITY_OWNED.
     */
    public static void setSortMode(SortMode value) { sortMode = value == null ? SortMode.QUANTITY_OWNED : value; }
    public static void requestPresets() { PRESET_OPEN_REQUEST.request(); }
    public static void cancelPresetRequest() { PRESET_OPEN_REQUEST.cancel(); }

    public static void accept(CatalogueSnapshotPayload snapshot) {
        counts = Map.copyOf(snapshot.counts());
        favorites = Set.copyOf(snapshot.favorites());
        presets = List.copyOf(snapshot.presets());
        shohPresetsAvailable = snapshot.shohPresetsAvailable();
        Minecraft minecraft = Minecraft.getInstance();
        // The pending request is consumed based on whether this snapshot opens the screen, before
        // the screen is touched.
        boolean openPresets = PRESET_OPEN_REQUEST.consumeForSnapshot(snapshot.open());
        if (snapshot.open()) {
            // An existing CatalogueScreen is reused rather than replaced. The preset page opens
            // only when a request was pending.
            if (!(minecraft.screen instanceof CatalogueScreen)) minecraft.setScreen(new CatalogueScreen());
            if (openPresets && minecraft.screen instanceof CatalogueScreen screen) {
                screen.openPresetPage();
            }
        }
        FeedbackPresentation feedback = formatFeedback(snapshot.feedback());
        // The open screen, new or existing, is refreshed on every snapshot, even one that does not
        // open it.
        if (minecraft.screen instanceof CatalogueScreen screen) screen.refresh(feedback.display(), feedback.tooltip());
    }

    /**
     * NONE or null gives empty feedback, and LITERAL text is used as is. Other kinds name the hat
     * from its registry item and fall back to the unknown-hat text.
     */
    private static FeedbackPresentation formatFeedback(CatalogueFeedback feedback) {
        if (feedback == null || feedback.kind() == CatalogueFeedback.Kind.NONE) {
            return FeedbackPresentation.none();
        }
        if (feedback.kind() == CatalogueFeedback.Kind.LITERAL) {
            return new FeedbackPresentation(feedback.literal(), feedback.literal());
        }
        Component name = Component.translatable("feedback.simplehats_acquired_taste.unknown_hat");
        // An unparsable key or an unregistered item keeps the unknown-hat name.
        ResourceLocation id = ResourceLocation.tryParse(feedback.hatKey());
        if (id != null) {
            name = BuiltInRegistries.ITEM.getOptional(id)
                    .map(item -> new ItemStack(item).getHoverName())
                    .orElse(name);
        }
        String fullKey = switch (feedback.kind()) {
            case ADDED -> "feedback.simplehats_acquired_taste.added";
            case EQUIPPED_EQUIPMENT ->
                    "feedback.simplehats_acquired_taste.equipped_equipment";
            case EQUIPPED_INVENTORY ->
                    "feedback.simplehats_acquired_taste.equipped_inventory";
            case EQUIPPED_CATALOGUE ->
                    "feedback.simplehats_acquired_taste.equipped_catalogue";
            case STORED -> "feedback.simplehats_acquired_taste.stored";
            case WITHDRAWN -> "feedback.simplehats_acquired_taste.withdrawn";
            default -> "feedback.simplehats_acquired_taste.unknown_hat";
        };
        String full = Component.translatable(fullKey, name).getString();
        String shortKey = switch (feedback.kind()) {
            case ADDED -> "feedback.simplehats_acquired_taste.short_added";
            case EQUIPPED_EQUIPMENT, EQUIPPED_INVENTORY, EQUIPPED_CATALOGUE ->
                    "feedback.simplehats_acquired_taste.short_equipped";
            case STORED -> "feedback.simplehats_acquired_taste.short_stored";
            case WITHDRAWN -> "feedback.simplehats_acquired_taste.short_withdrawn";
            default -> null;
        };
        // The short message is shown on screen, and the full message becomes the tooltip. Kinds
        // without a short key show the full text in both places.
        String display = shortKey == null ? full : Component.translatable(shortKey, name).getString();
        return new FeedbackPresentation(display, full);
    }
}
