/*
 * Connects the catalogue client to SHoH's menus in both directions. Hooks are installed so the
 * catalogue can recognise and close HatSlotAdjustmentScreen, match SHoH's open key or mouse
 * button, and open that screen. A CompanionNavigation provider lets SHoH open the catalogue or
 * presets page and ask which page a screen shows. It also maps the catalogue's own shortcuts onto
 * SHoH's menu pages.
 */
package ixvavia.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import ixvavia.common.CatalogueProtocol;

import simplehatsonhats.client.ClientRegistration;
import simplehatsonhats.client.CompanionNavigation;
import simplehatsonhats.client.HatSlotAdjustmentScreen;

@Environment(EnvType.CLIENT)
public final class ShohNavigationBridge {

    private ShohNavigationBridge() {}

    public static void register() {
        AcquiredTasteFabricClient.installShohMenuHooks(
                screen -> screen instanceof HatSlotAdjustmentScreen,
                screen -> ((HatSlotAdjustmentScreen) screen).method_25419(),
                ClientRegistration::matchesOpenKey,
                ClientRegistration::matchesOpenMouse,
                () -> {
                    // SHoH's open shortcut is suppressed until release before the adjustment
                    // screen is opened.
                    ClientRegistration.suppressOpenShortcutUntilRelease();
                    class_310.method_1551().method_1507(new HatSlotAdjustmentScreen(null));
                });
        CompanionNavigation.register(new CompanionNavigation.Provider() {
            // Navigation is offered only when SHoH presets are available and the client has a
            // network handler to send requests through.
            public boolean available() {
                return CatalogueClientState.shohPresetsAvailable() && class_310.method_1551().method_1562() != null;
            }
            public void openCatalogue() {
                // An OPEN request with slot 0 and an empty key asks the server to open the catalogue.
                AcquiredTasteFabricClient.send(CatalogueProtocol.OPEN, 0, "");
            }
            public void openPresets() {
                CatalogueClientState.requestPresets();
                // Request the presets page, then ask the server to open the catalogue
                AcquiredTasteFabricClient.send(CatalogueProtocol.OPEN, 0, "");
            }
            public CompanionNavigation.MenuPage currentPage(Object screen) {
                // Only CatalogueScreen is recognised; any other screen, including null, maps to
                // NONE.
                if (screen instanceof CatalogueScreen catalogue) {
                    return catalogue.isPresetPage() ? CompanionNavigation.MenuPage.PRESETS : CompanionNavigation.MenuPage.CATALOGUE;
                }
                return CompanionNavigation.MenuPage.NONE;
            }
            public CompanionNavigation.MenuPage keyboardShortcut(int keyCode, int scanCode) {
                return toMenuPage(AcquiredTasteFabricClient.companionKeyboardShortcut(keyCode, scanCode));
            }
            public CompanionNavigation.MenuPage mouseShortcut(int button) {
                return toMenuPage(AcquiredTasteFabricClient.companionMouseShortcut(button));
            }
        });
    }

    /**
     * Translates the catalogue's page enum one to one into SHoH's, with the switch covering its
     * three constants.
     */
    private static CompanionNavigation.MenuPage toMenuPage(AcquiredTasteFabricClient.CompanionMenuPage page) {
        return switch (page) {
            case CATALOGUE -> CompanionNavigation.MenuPage.CATALOGUE;
            case PRESETS -> CompanionNavigation.MenuPage.PRESETS;
            case NONE -> CompanionNavigation.MenuPage.NONE;
        };
    }
}
