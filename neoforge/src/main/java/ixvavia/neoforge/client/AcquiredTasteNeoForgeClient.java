/*
 * Connects the catalogue and preset key mappings to client ticks and screen input, and turns each
 * shortcut press into an action chosen by MenuShortcutRouting.route. On every tick, clientTick
 * asks the server for state once per connection, clears the held flags of keys that are no longer
 * down, and handles clicks that arrive while no screen is open. CatalogueScreen forwards its key
 * and mouse input through handleScreenKey and handleScreenMouse. The SHOH hooks are installed
 * through installShohMenuHooks and let the routing recognise, close and open that mod's adjustment
 * screen. The held flags make sure each physical press acts only once.
 */
package ixvavia.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import ixvavia.common.CatalogueProtocol;
import ixvavia.common.MenuShortcutRouting;
import ixvavia.neoforge.CatalogueActionPayload;

public final class AcquiredTasteNeoForgeClient {
    /**
     * True once the state request has been sent on the current connection. It is reset when the
     * connection drops, so the next connection sends a new request.
     */
    private static boolean stateRequested;
    /**
     * The SHOH hooks start as no-ops that match nothing, so the routing works even when
     * installShohMenuHooks is never called.
     */
    private static Predicate<Screen> shohAdjustmentScreen = screen -> false;
    private static Consumer<Screen> closeShohAdjustmentScreen = screen -> {};
    private static BiPredicate<Integer, Integer> shohKeyboardShortcut = (keyCode, scanCode) -> false;
    private static IntPredicate shohMouseShortcut = button -> false;
    private static Runnable openShohAdjustmentScreen = () -> {};
    /**
     * These are set when a press is claimed and cleared by clientTick once the key is released.
     * Later clicks or input events from the same hold are ignored.
     */
    private static boolean catalogueShortcutHeld;
    private static boolean presetShortcutHeld;
    private static final KeyMapping OPEN_CATALOGUE = new KeyMapping(
            "key.simplehats_acquired_taste.open",
            InputConstants.Type.KEYSYM,
            39,
            "key.categories.simplehats_acquired_taste");
    private static final KeyMapping OPEN_PRESETS = new KeyMapping(
            "key.simplehats_acquired_taste.open_presets",
            InputConstants.Type.KEYSYM,
            46,
            "key.categories.simplehats_acquired_taste");
    /**
     * Found once when the class loads. When it is null, activeMatch uses the plain match result
     * instead.
     */
    private static final Method ACTIVE_MATCH_METHOD = findActiveMatchMethod();

    private AcquiredTasteNeoForgeClient() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(AcquiredTasteNeoForgeClient::registerKeys);
        NeoForge.EVENT_BUS.addListener(AcquiredTasteNeoForgeClient::clientTick);
        // Loads the SHOH navigation bridge by name only when that mod is loaded. Any failure is
        // swallowed, and the SHOH hooks then stay as no-ops.
        if (ModList.get().isLoaded("simplehats_on_hats")) {
            try {
                Class.forName("ixvavia.neoforge.client.ShohNavigationBridge")
                        .getMethod("register")
                        .invoke(null);
            } catch (Throwable ignored) {}
        }
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CATALOGUE);
        event.register(OPEN_PRESETS);
    }

    private static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no connection the request flag and any pending preset request are cleared, so a
        // reconnect starts from a clean state.
        if (minecraft.getConnection() == null) {
            stateRequested = false;
            CatalogueClientState.cancelPresetRequest();
        } else if (!stateRequested) {
            // SYNC_STATE is sent once per connection, on the first tick that has a connection.
            PacketDistributor.sendToServer(new CatalogueActionPayload(CatalogueProtocol.SYNC_STATE, 0, ""));
            stateRequested = true;
        }
        // The flags are released before the clicks are drained, so a fresh press in this tick can
        // be claimed again.
        if (!OPEN_CATALOGUE.isDown()) {
            catalogueShortcutHeld = false;
        }
        if (!OPEN_PRESETS.isDown()) {
            presetShortcutHeld = false;
        }
        // Clicks are handled here only when no screen is open, because open screens route keys
        // through handleScreenKey. Clicks from a press that was already claimed are consumed and
        // dropped.
        while (OPEN_CATALOGUE.consumeClick()) {
            if (minecraft.screen == null && claimShortcut(MenuShortcutRouting.Shortcut.CATALOGUE)) {
                handleShortcut(minecraft, MenuShortcutRouting.Shortcut.CATALOGUE);
            }
        }
        while (OPEN_PRESETS.consumeClick()) {
            if (minecraft.screen == null && claimShortcut(MenuShortcutRouting.Shortcut.PRESETS)) {
                handleShortcut(minecraft, MenuShortcutRouting.Shortcut.PRESETS);
            }
        }
    }

    /**
     * A null argument is replaced by the same no-op default the fields start with, so callers can
     * supply only the hooks they need.
     */
    static void installShohMenuHooks(
            Predicate<Screen> screenPredicate,
            Consumer<Screen> closeAction,
            BiPredicate<Integer, Integer> keyboardMatcher,
            IntPredicate mouseMatcher,
            Runnable openAction) {
        shohAdjustmentScreen = screenPredicate == null ? screen -> false : screenPredicate;
        closeShohAdjustmentScreen = closeAction == null ? screen -> {} : closeAction;
        shohKeyboardShortcut = keyboardMatcher == null ? (keyCode, scanCode) -> false : keyboardMatcher;
        shohMouseShortcut = mouseMatcher == null ? button -> false : mouseMatcher;
        openShohAdjustmentScreen = openAction == null ? () -> {} : openAction;
    }

    static boolean handleScreenKey(CatalogueScreen screen, int keyCode, int scanCode) {
        MenuShortcutRouting.Shortcut shortcut = keyboardShortcut(keyCode, scanCode);
        if (shortcut != null) {
            if (claimShortcut(shortcut)) {
                handleShortcut(Minecraft.getInstance(), shortcut);
            }
            // Returns true even when the claim fails, so a repeated event from a held key is still
            // consumed and does not reach the screen.
            return true;
        }
        // A SHOH shortcut is checked only when neither of this class's own shortcuts matched. It
        // drops any pending preset request before opening the SHOH screen.
        if (shohKeyboardShortcut.test(keyCode, scanCode)) {
            CatalogueClientState.cancelPresetRequest();
            openShohAdjustmentScreen.run();
            return true;
        }
        return false;
    }

    static boolean handleScreenMouse(CatalogueScreen screen, int button) {
        MenuShortcutRouting.Shortcut shortcut = mouseShortcut(button);
        if (shortcut != null) {
            if (claimShortcut(shortcut)) {
                handleShortcut(Minecraft.getInstance(), shortcut);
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

    enum CompanionMenuPage {
        NONE,
        CATALOGUE,
        PRESETS
    }

    /**
     * Returns the page to open only when the press can be claimed. A press already held, or a key
     * that matches nothing, gives NONE.
     */
    static CompanionMenuPage companionKeyboardShortcut(int keyCode, int scanCode) {
        MenuShortcutRouting.Shortcut shortcut = keyboardShortcut(keyCode, scanCode);
        if (shortcut != null && !claimShortcut(shortcut)) {
            return CompanionMenuPage.NONE;
        }
        return shortcut == MenuShortcutRouting.Shortcut.CATALOGUE ? CompanionMenuPage.CATALOGUE
                : shortcut == MenuShortcutRouting.Shortcut.PRESETS ? CompanionMenuPage.PRESETS
                : CompanionMenuPage.NONE;
    }

    static CompanionMenuPage companionMouseShortcut(int button) {
        MenuShortcutRouting.Shortcut shortcut = mouseShortcut(button);
        if (shortcut != null && !claimShortcut(shortcut)) {
            return CompanionMenuPage.NONE;
        }
        return shortcut == MenuShortcutRouting.Shortcut.CATALOGUE ? CompanionMenuPage.CATALOGUE
                : shortcut == MenuShortcutRouting.Shortcut.PRESETS ? CompanionMenuPage.PRESETS
                : CompanionMenuPage.NONE;
    }

    /**
     * The catalogue mapping is checked first, so a key bound to both mappings always resolves to
     * CATALOGUE.
     */
    private static MenuShortcutRouting.Shortcut keyboardShortcut(int keyCode, int scanCode) {
        InputConstants.Key key = InputConstants.getKey(keyCode, scanCode);
        if (activeMatch(OPEN_CATALOGUE, key, OPEN_CATALOGUE.matches(keyCode, scanCode))) {
            return MenuShortcutRouting.Shortcut.CATALOGUE;
        }
        if (activeMatch(OPEN_PRESETS, key, OPEN_PRESETS.matches(keyCode, scanCode))) {
            return MenuShortcutRouting.Shortcut.PRESETS;
        }
        return null;
    }

    private static MenuShortcutRouting.Shortcut mouseShortcut(int button) {
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        if (activeMatch(OPEN_CATALOGUE, key, OPEN_CATALOGUE.matchesMouse(button))) {
            return MenuShortcutRouting.Shortcut.CATALOGUE;
        }
        if (activeMatch(OPEN_PRESETS, key, OPEN_PRESETS.matchesMouse(button))) {
            return MenuShortcutRouting.Shortcut.PRESETS;
        }
        return null;
    }

    /**
     * Returns true only for the first claim of a press, and marks that shortcut as held. Any
     * shortcut that is not CATALOGUE is treated as PRESETS.
     */
    private static boolean claimShortcut(MenuShortcutRouting.Shortcut shortcut) {
        if (shortcut == MenuShortcutRouting.Shortcut.CATALOGUE) {
            if (catalogueShortcutHeld) {
                return false;
            }
            catalogueShortcutHeld = true;
        } else {
            if (presetShortcutHeld) {
                return false;
            }
            presetShortcutHeld = true;
        }
        return true;
    }

    private static Method findActiveMatchMethod() {
        try {
            return KeyMapping.class.getMethod("isActiveAndMatches", InputConstants.Key.class);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * A null or non-Boolean result from the reflected call counts as false. A reflection failure
     * uses the fallback instead.
     */
    private static boolean activeMatch(KeyMapping mapping, InputConstants.Key key, boolean fallback) {
        if (ACTIVE_MATCH_METHOD == null) {
            return fallback;
        }
        try {
            return Boolean.TRUE.equals(ACTIVE_MATCH_METHOD.invoke(mapping, key));
        } catch (ReflectiveOperationException ignored) {
            return fallback;
        }
    }

    /**
     * Gathers the screen state, whether a connection exists, text focus, and whether the preset
     * page can open, then runs the routed action.
     */
    private static void handleShortcut(Minecraft minecraft, MenuShortcutRouting.Shortcut shortcut) {
        Screen screen = minecraft.screen;
        MenuShortcutRouting.ScreenState state = screenState(screen);
        CatalogueScreen catalogue = screen instanceof CatalogueScreen value ? value : null;
        MenuShortcutRouting.Action action = MenuShortcutRouting.route(
                shortcut, state, minecraft.getConnection() != null,
                hasFocusedTextInput(screen), catalogue != null && catalogue.canOpenPresetPage());
        switch (action) {
            case NONE -> {
                // When the preset shortcut is routed to nothing on the catalogue page, the
                // conditions seen here are connected with no text field focused. In that case a
                // pending preset request is dropped so that a later snapshot does not switch
                // pages.
                if (shortcut == MenuShortcutRouting.Shortcut.PRESETS
                        && state == MenuShortcutRouting.ScreenState.CATALOGUE
                        && minecraft.getConnection() != null
                        && !hasFocusedTextInput(screen)) {
                    CatalogueClientState.cancelPresetRequest();
                }
            }
            case CLOSE_ACQUIRED_TASTE -> {
                CatalogueClientState.cancelPresetRequest();
                catalogue.onClose();
            }
            case SHOW_CATALOGUE -> {
                CatalogueClientState.cancelPresetRequest();
                catalogue.openCataloguePage();
            }
            case SHOW_PRESETS -> {
                CatalogueClientState.cancelPresetRequest();
                catalogue.openPresetPage();
            }
            case REQUEST_CATALOGUE -> {
                CatalogueClientState.cancelPresetRequest();
                // The SHOH screen is closed through its hook before the open request goes out.
                if (state == MenuShortcutRouting.ScreenState.SHOH) {
                    closeShohAdjustmentScreen.accept(screen);
                }
                sendOpen();
            }
            case REQUEST_PRESETS -> {
                // The preset request is recorded before the open packet is sent. When the
                // answering snapshot arrives, CatalogueClientState.accept consumes it and switches
                // to the preset page.
                CatalogueClientState.requestPresets();
                if (state == MenuShortcutRouting.ScreenState.SHOH) {
                    closeShohAdjustmentScreen.accept(screen);
                }
                sendOpen();
            }
            default -> {
            }
        }
    }

    /**
     * Order matters here: no screen gives GAMEPLAY, then CatalogueScreen is told apart by its
     * page, and only then is the SHOH predicate asked.
     */
    private static MenuShortcutRouting.ScreenState screenState(Screen screen) {
        if (screen == null) return MenuShortcutRouting.ScreenState.GAMEPLAY;
        if (screen instanceof CatalogueScreen catalogue) {
            return catalogue.isPresetPage()
                    ? MenuShortcutRouting.ScreenState.PRESETS
                    : MenuShortcutRouting.ScreenState.CATALOGUE;
        }
        return shohAdjustmentScreen.test(screen)
                ? MenuShortcutRouting.ScreenState.SHOH
                : MenuShortcutRouting.ScreenState.OTHER;
    }

    /**
     * True only when the focused child is an EditBox that also reports itself focused. This lets
     * the routing ignore shortcuts while the user is typing.
     */
    private static boolean hasFocusedTextInput(Screen screen) {
        return screen != null
                && screen.getFocused() instanceof EditBox editBox
                && editBox.isFocused();
    }

    /**
     * OPEN asks the server to open the catalogue. The server's reply is a snapshot
     * handled by CatalogueClientState.accept.
     */
    private static void sendOpen() {
        PacketDistributor.sendToServer(new CatalogueActionPayload(CatalogueProtocol.OPEN, 0, ""));
    }
}
