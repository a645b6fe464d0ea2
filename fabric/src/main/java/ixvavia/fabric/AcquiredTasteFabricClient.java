/*
 * Client-side setup that registers two launcher key bindings, decodes the server's catalogue
 * snapshot into CatalogueClientState, and turns launcher presses into menu actions. The snapshot
 * receiver reads every field in wire order and hands the decoded values to client.execute, so the
 * state update and any screen change happen on the client thread. Each client tick sends one
 * SYNC_STATE request per connection, clears the per-press latches once a binding reports release,
 * and routes presses made during gameplay. Presses inside a CatalogueScreen or a companion menu
 * come through handleScreenKey, handleScreenMouse and the companion methods instead. All of these
 * routes share the catalogueShortcutHeld and presetShortcutHeld latches, so a press claimed on one
 * route is not acted on again until the tick loop sees the key released.
 */
package ixvavia.fabric;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueProtocol;
import ixvavia.common.HatPreset;
import ixvavia.common.MenuShortcutRouting;
import ixvavia.common.StoredHat;

@Environment(EnvType.CLIENT)
public final class AcquiredTasteFabricClient implements ClientModInitializer {
    /**
     * Set once SYNC_STATE has gone out for the current connection, and reset whenever a tick sees
     * no connection, so each new connection sends the request again.
     */
    private static boolean stateRequested;

    /**
     * Optional SHOH hooks. Until installShohMenuHooks replaces them, no screen counts as a SHOH
     * screen, closing and opening do nothing, and SHOH shortcuts never match, so routing works
     * without SHOH.
     */
    private static Predicate<class_437> shohAdjustmentScreen = screen -> false;
    private static Consumer<class_437> closeShohAdjustmentScreen = screen -> { };
    private static BiPredicate<Integer, Integer> shohKeyboardShortcut = (keyCode, scanCode) -> false;
    private static IntPredicate shohMouseShortcut = button -> false;
    private static Runnable openShohAdjustmentScreen = () -> { };

    // Held menu buttons need one command per physical press.
    private static boolean catalogueShortcutHeld;
    private static boolean presetShortcutHeld;

    /**
     * These bindings are registered in onInitializeClient. keyboardShortcut and mouseShortcut also
     * match them against raw input, so they launch from inside screens as well as from gameplay.
     */
    private static final class_304 OPEN_CATALOGUE = new class_304(
            "key.simplehats_acquired_taste.open", class_3675.class_307.field_1668, 39,
            "key.categories.simplehats_acquired_taste");
    private static final class_304 OPEN_PRESETS = new class_304(
            "key.simplehats_acquired_taste.open_presets", class_3675.class_307.field_1668,
            46,
            "key.categories.simplehats_acquired_taste");

    @Override
    public void onInitializeClient() {
        // The bridge is looked up by name only when the SHOH mod is loaded, so its class is never
        // loaded otherwise. Any Throwable, including linkage errors, leaves the no-op hooks in
        // place.
        if (FabricLoader.getInstance().isModLoaded("simplehats_on_hats")) {
            try {
                Class.forName("ixvavia.fabric.ShohNavigationBridge").getMethod("register").invoke(null);
            } catch (Throwable ignored) {
                // SHOH is optional; every base route below remains available.
            }
        }
        KeyBindingHelper.registerKeyBinding(OPEN_CATALOGUE);
        KeyBindingHelper.registerKeyBinding(OPEN_PRESETS);
        ClientPlayNetworking.registerGlobalReceiver(AcquiredTasteFabric.SNAPSHOT,
                (client, handler, buffer, responseSender) -> {
                    // Both collection lengths are clamped to 4096 before looping, which bounds the
                    // read loops. A negative length runs no iterations.
                    int count = Math.min(buffer.method_10816(), 4096);
                    Map<String, Integer> counts = new LinkedHashMap<>();
                    for (int index = 0; index < count; index++) {
                        // The LinkedHashMap keeps server order. A repeated key keeps its first
                        // position and takes the last count read.
                        counts.put(buffer.method_10800(CatalogueProtocol.MAX_KEY_LENGTH), buffer.method_10816());
                    }
                    int favoriteCount = Math.min(buffer.method_10816(), 4096);
                    Set<String> favorites = new LinkedHashSet<>();
                    for (int index = 0; index < favoriteCount; index++) {
                        favorites.add(buffer.method_10800(CatalogueProtocol.MAX_KEY_LENGTH));
                    }
                    // The read order here must match the server's write order exactly: counts,
                    // favorites, presets, SHOH preset flag, feedback, open flag.
                    List<HatPreset> presets = readPresets(buffer);
                    boolean shohPresetsAvailable = buffer.readBoolean();
                    // Java evaluates constructor arguments left to right, so the reads happen in
                    // this order: kind id, hat key capped at MAX_KEY_LENGTH, then literal text
                    // capped at 512.
                    CatalogueFeedback feedback = new CatalogueFeedback(
                            CatalogueFeedback.Kind.fromId(buffer.method_10816()),
                            buffer.method_10800(CatalogueProtocol.MAX_KEY_LENGTH), buffer.method_10800(512));
                    boolean openScreen = buffer.readBoolean();
                    // Only already-decoded values are captured here, so the buffer is not used
                    // after this callback returns.
                    client.execute(() -> CatalogueClientState.accept(counts, favorites, presets,
                            shohPresetsAvailable, feedback, openScreen));
                });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // A null method_1562 is treated as having no connection, which is the same test
            // handleShortcut passes to route as the connected flag.
            if (client.method_1562() == null) {
                stateRequested = false;
                // A queued preset request belongs only to the connection that should receive it.
                CatalogueClientState.cancelPresetRequest();
            } else if (!stateRequested) {
                // SYNC_STATE is the initial state request, sent once per connection.
                send(CatalogueProtocol.SYNC_STATE, 0, "");
                stateRequested = true;
            }
            // Launchers can be held across ticks. Require one key release before the
            // launcher is allowed to send another command.
            if (!OPEN_CATALOGUE.method_1434()) {
                catalogueShortcutHeld = false;
            }
            if (!OPEN_PRESETS.method_1434()) {
                presetShortcutHeld = false;
            }

            // Launchers only act from gameplay here; `claimShortcut` enforces one request per press.
            while (OPEN_CATALOGUE.method_1436()) {
                if (client.field_1755 == null && claimShortcut(MenuShortcutRouting.Shortcut.CATALOGUE)) {
                    handleShortcut(client, MenuShortcutRouting.Shortcut.CATALOGUE);
                }
            }
            while (OPEN_PRESETS.method_1436()) {
                if (client.field_1755 == null && claimShortcut(MenuShortcutRouting.Shortcut.PRESETS)) {
                    handleShortcut(client, MenuShortcutRouting.Shortcut.PRESETS);
                }
            }
        });
    }

    /**
     * Replaces all five SHOH hooks at once. Each null argument restores that hook's no-op default,
     * so no hook is ever left null.
     */
    static void installShohMenuHooks(Predicate<class_437> screenPredicate, Consumer<class_437> closeAction,
            BiPredicate<Integer, Integer> keyboardMatcher, IntPredicate mouseMatcher,
            Runnable openAction) {
        shohAdjustmentScreen = screenPredicate == null ? screen -> false : screenPredicate;
        closeShohAdjustmentScreen = closeAction == null ? screen -> { } : closeAction;
        shohKeyboardShortcut = keyboardMatcher == null ? (keyCode, scanCode) -> false
                : keyboardMatcher;
        shohMouseShortcut = mouseMatcher == null ? button -> false : mouseMatcher;
        openShohAdjustmentScreen = openAction == null ? () -> { } : openAction;
    }

    /**
     * Launcher bindings are checked before the SHOH shortcut. A launcher match returns true even
     * when the press was already claimed, so a held key neither reaches the screen as input nor
     * repeats its action. A SHOH match drops any pending preset request before opening the SHOH
     * screen. False means the key is left to the screen.
     */
    static boolean handleScreenKey(CatalogueScreen screen, int keyCode, int scanCode) {
        MenuShortcutRouting.Shortcut shortcut = keyboardShortcut(keyCode, scanCode);
        if (shortcut != null) {
            if (claimShortcut(shortcut)) {
                handleShortcut(class_310.method_1551(), shortcut);
            }
            return true;
        }
        if (shohKeyboardShortcut.test(keyCode, scanCode)) {
            CatalogueClientState.cancelPresetRequest();
            openShohAdjustmentScreen.run();
            return true;
        }
        return false;
    }

    /**
     * Mouse counterpart of handleScreenKey, with the same order: launcher bindings first, then the
     * SHOH shortcut, and false when neither matches.
     */
    static boolean handleScreenMouse(CatalogueScreen screen, int button) {
        MenuShortcutRouting.Shortcut shortcut = mouseShortcut(button);
        if (shortcut != null) {
            if (claimShortcut(shortcut)) {
                handleShortcut(class_310.method_1551(), shortcut);
            }
            return true;
        }
        if (shohMouseShortcut.test(button)) {
            CatalogueClientState.cancelPresetRequest();
            openShohAdjustmentScreen.run();
            return true;
        }
        return false;
    }

    /**
     * Translates a launcher key into the companion menu page to show, claiming
     * the press so a held key acts only once.
     */
    static CompanionMenuPage companionKeyboardShortcut(int keyCode, int scanCode) {
        // Unmatched input (null) skips claiming and ends as NONE. A matched launcher whose press
        // is already held also returns NONE, so the companion menu switches page once per press.
        MenuShortcutRouting.Shortcut shortcut = keyboardShortcut(keyCode, scanCode);
        if (shortcut != null && !claimShortcut(shortcut)) return CompanionMenuPage.NONE;
        return shortcut == MenuShortcutRouting.Shortcut.CATALOGUE
                ? CompanionMenuPage.CATALOGUE
                : shortcut == MenuShortcutRouting.Shortcut.PRESETS ? CompanionMenuPage.PRESETS : CompanionMenuPage.NONE;
    }

    /**
     * Mouse counterpart of companionKeyboardShortcut. It returns NONE for an unbound button or for
     * a press whose launcher is still held.
     */
    static CompanionMenuPage companionMouseShortcut(int button) {
        MenuShortcutRouting.Shortcut shortcut = mouseShortcut(button);
        if (shortcut != null && !claimShortcut(shortcut)) return CompanionMenuPage.NONE;
        return shortcut == MenuShortcutRouting.Shortcut.CATALOGUE
                ? CompanionMenuPage.CATALOGUE
                : shortcut == MenuShortcutRouting.Shortcut.PRESETS ? CompanionMenuPage.PRESETS : CompanionMenuPage.NONE;
    }

    /**
     * NONE covers two cases: input that matches no launcher, and a launcher press that was already
     * claimed.
     */
    @Environment(EnvType.CLIENT) enum CompanionMenuPage { NONE, CATALOGUE, PRESETS }

    /**
     * The catalogue binding is checked first, so if both bindings match the same input, the
     * catalogue wins.
     */
    private static MenuShortcutRouting.Shortcut keyboardShortcut(int keyCode, int scanCode) {
        if (OPEN_CATALOGUE.method_1417(keyCode, scanCode)) return MenuShortcutRouting.Shortcut.CATALOGUE;
        if (OPEN_PRESETS.method_1417(keyCode, scanCode)) return MenuShortcutRouting.Shortcut.PRESETS;
        return null;
    }

    private static MenuShortcutRouting.Shortcut mouseShortcut(int button) {
        if (OPEN_CATALOGUE.method_1433(button)) return MenuShortcutRouting.Shortcut.CATALOGUE;
        if (OPEN_PRESETS.method_1433(button)) return MenuShortcutRouting.Shortcut.PRESETS;
        return null;
    }

    /**
     * Per-press latch. It sets the shortcut's held flag and returns true only when the flag was
     * clear. Only the tick handler clears the flag, once the binding's method_1434 is false.
     * Example: holding the presets key across ten ticks claims once, then returns false until
     * release. Any shortcut other than CATALOGUE uses the preset flag.
     */
    private static boolean claimShortcut(MenuShortcutRouting.Shortcut shortcut) {
        if (shortcut == MenuShortcutRouting.Shortcut.CATALOGUE) {
            if (catalogueShortcutHeld) return false;
            catalogueShortcutHeld = true;
        } else if (presetShortcutHeld) {
            return false;
        } else {
            presetShortcutHeld = true;
        }
        return true;
    }

    /**
     * Gathers the screen state, whether there is a connection, whether a text field has focus, and
     * whether a CatalogueScreen can show its preset page. MenuShortcutRouting.route then picks the
     * action. The CLOSE and SHOW branches call methods on catalogueScreen, so they depend on route
     * choosing them only when the current screen is a CatalogueScreen.
     */
    private static void handleShortcut(class_310 client, MenuShortcutRouting.Shortcut shortcut) {
        class_437 screen = client.field_1755;
        MenuShortcutRouting.ScreenState state = screenState(screen);
        CatalogueScreen catalogueScreen = screen instanceof CatalogueScreen value ? value : null;
        MenuShortcutRouting.Action action = MenuShortcutRouting.route(
                shortcut, state, client.method_1562() != null, hasFocusedTextInput(screen),
                catalogueScreen != null && catalogueScreen.canOpenPresetPage());
        switch (action) {
            // Branches that close or change the menu clear the pending preset request first. Only
            // REQUEST_PRESETS sets it, so the next OPEN snapshot lands on the preset page only
            // when this press asked for it.
            case CLOSE_ACQUIRED_TASTE -> {
                CatalogueClientState.cancelPresetRequest();
                catalogueScreen.method_25419();
            }
            case SHOW_CATALOGUE -> {
                CatalogueClientState.cancelPresetRequest();
                catalogueScreen.openCataloguePage();
            }
            case SHOW_PRESETS -> {
                CatalogueClientState.cancelPresetRequest();
                catalogueScreen.openPresetPage();
            }
            case REQUEST_CATALOGUE -> {
                CatalogueClientState.cancelPresetRequest();
                // The SHOH adjustment screen is closed through its hook before the server is asked
                // to open the catalogue.
                if (state == MenuShortcutRouting.ScreenState.SHOH) closeShohAdjustmentScreen.accept(screen);
                // OPEN asks the server for a snapshot with open set. The pending preset flag
                // then decides which page that snapshot shows.
                send(CatalogueProtocol.OPEN, 0, "");
            }
            case REQUEST_PRESETS -> {
                // The request is set before OPEN is sent, so it is already pending when
                // CatalogueClientState.accept handles the resulting snapshot.
                CatalogueClientState.requestPresets();
                if (state == MenuShortcutRouting.ScreenState.SHOH) closeShohAdjustmentScreen.accept(screen);
                send(CatalogueProtocol.OPEN, 0, "");
            }
            case NONE -> {
                if (shortcut == MenuShortcutRouting.Shortcut.PRESETS
                        && state == MenuShortcutRouting.ScreenState.CATALOGUE
                        && client.method_1562() != null
                        && !hasFocusedTextInput(screen)) {
                    // The preset page can't be shown from here; drop any pending preset request.
                    CatalogueClientState.cancelPresetRequest();
                }
            }
            default -> {
            }
        }
    }
    /**
     * No screen maps to GAMEPLAY, and a CatalogueScreen reports which page it shows. A screen
     * accepted by the SHOH predicate is SHOH, and anything else is OTHER.
     */
    private static MenuShortcutRouting.ScreenState screenState(class_437 screen) {
        if (screen == null) return MenuShortcutRouting.ScreenState.GAMEPLAY;
        if (screen instanceof CatalogueScreen catalogue) return catalogue.isPresetPage()
                ? MenuShortcutRouting.ScreenState.PRESETS : MenuShortcutRouting.ScreenState.CATALOGUE;
        return shohAdjustmentScreen.test(screen) ? MenuShortcutRouting.ScreenState.SHOH
                : MenuShortcutRouting.ScreenState.OTHER;
    }

    /**
     * A null screen, or a focused element that is not a class_342, gives false.
     */
    private static boolean hasFocusedTextInput(class_437 screen) {
        // Only a focused text field keeps the launcher key as typed input.
        return screen != null
                && screen.method_25399() instanceof class_342 textField
                && textField.method_25370();
    }

    /**
     * Writes action, slot and key in that order, with the key capped at MAX_KEY_LENGTH, and sends
     * the result on the ACTION channel. Requests without a hat use slot 0 and an empty key, as
     * SYNC_STATE and OPEN do here.
     */
    public static void send(int action, int slot, String key) {
        class_2540 buffer = new class_2540(Unpooled.buffer());
        buffer.method_10804(action).method_10804(slot).method_10788(key, CatalogueProtocol.MAX_KEY_LENGTH);
        ClientPlayNetworking.send(AcquiredTasteFabric.ACTION, buffer);
    }

    /**
     * Unlike the clamped lengths in the receiver, an out-of-range preset count throws, which stops
     * decoding the packet before any state is applied. Each preset is read as a name limited to
     * 32, then SLOT_COUNT optional hats, SLOT_COUNT × FIELD_COUNT doubles, and SLOT_COUNT particle
     * flags.
     */
    private static List<HatPreset> readPresets(class_2540 buffer) {
        int size = buffer.method_10816();
        if (size < 0 || size > HatPreset.PRESET_COUNT) {
            throw new IllegalArgumentException("Invalid preset count");
        }
        List<HatPreset> presets = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String name = buffer.method_10800(32);
            List<StoredHat> hats = new ArrayList<>();
            for (int j = 0; j < HatPreset.SLOT_COUNT; j++) {
                // A false presence flag stores null for an empty slot. Otherwise the slot holds a
                // key, a method_10816 value, and an int that is present only when its own flag is
                // true.
                hats.add(!buffer.readBoolean()
                        ? null
                        : new StoredHat(buffer.method_10800(CatalogueProtocol.MAX_KEY_LENGTH), buffer.method_10816(),
                                buffer.readBoolean() ? Integer.valueOf(buffer.readInt()) : null));
            }
            List<Double> values = new ArrayList<>();
            for (int j = 0; j < HatPreset.SLOT_COUNT * HatPreset.FIELD_COUNT; j++) values.add(buffer.readDouble());
            List<Boolean> particles = new ArrayList<>();
            for (int j = 0; j < HatPreset.SLOT_COUNT; j++) particles.add(buffer.readBoolean());
            presets.add(new HatPreset(name, hats, values, particles));
        }
        // Pad to the full 24 preset slots.
        while (presets.size() < HatPreset.PRESET_COUNT) presets.add(HatPreset.empty(presets.size()));
        return List.copyOf(presets);
    }
}
