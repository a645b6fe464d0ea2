/*
 * Connects the catalogue to the companion menu navigation. register installs hooks that recognise
 * and close HatSlotAdjustmentScreen and open it from its key or mouse binding. It also registers a
 * CompanionNavigation.Provider that reports which page a screen shows, maps the catalogue's own
 * shortcuts onto CompanionNavigation pages, and opens the catalogue or presets by sending a
 * CatalogueActionPayload to the server.
 */
package ixvavia.neoforge.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import ixvavia.common.CatalogueProtocol;
import ixvavia.neoforge.CatalogueActionPayload;

import simplehatsonhats.client.ClientRegistration;
import simplehatsonhats.client.CompanionNavigation;
import simplehatsonhats.client.CompanionNavigation.MenuPage;
import simplehatsonhats.client.HatSlotAdjustmentScreen;

public final class ShohNavigationBridge {
	private ShohNavigationBridge() {
	}

	public static void register() {
		AcquiredTasteNeoForgeClient.installShohMenuHooks(screen -> screen instanceof HatSlotAdjustmentScreen,
				screen -> ((HatSlotAdjustmentScreen) screen).onClose(), ClientRegistration::matchesOpenKey,
				ClientRegistration::matchesOpenMouse, () -> {
					ClientRegistration.suppressOpenShortcutUntilRelease();
					Minecraft.getInstance().setScreen(new HatSlotAdjustmentScreen(null));
				});
		CompanionNavigation.register(new CompanionNavigation.Provider() {
			@Override
			public boolean available() {
				// Navigation is offered only while presets are available and a server connection
				// exists, since both open actions send packets.
				return CatalogueClientState.shohPresetsAvailable() && Minecraft.getInstance().getConnection() != null;
			}

			@Override
			public void openCatalogue() {
				// Both open actions send the same payload (OPEN, 0, ""). The presets page differs
				// only by the requestPresets call recorded in CatalogueClientState before sending,
				// so that call must come first.
				PacketDistributor.sendToServer(new CatalogueActionPayload(CatalogueProtocol.OPEN, 0, ""));
			}

			@Override
			public void openPresets() {
				CatalogueClientState.requestPresets();
				PacketDistributor.sendToServer(new CatalogueActionPayload(CatalogueProtocol.OPEN, 0, ""));
			}

			@Override
			public MenuPage currentPage(Object screen) {
				// Any other screen, including null, reports NONE.
				if (screen instanceof CatalogueScreen catalogue)
					return catalogue.isPresetPage() ? MenuPage.PRESETS : MenuPage.CATALOGUE;
				return MenuPage.NONE;
			}

			@Override
			public MenuPage keyboardShortcut(int keyCode, int scanCode) {
				return toMenuPage(AcquiredTasteNeoForgeClient.companionKeyboardShortcut(keyCode, scanCode));
			}

			@Override
			public MenuPage mouseShortcut(int button) {
				return toMenuPage(AcquiredTasteNeoForgeClient.companionMouseShortcut(button));
			}
		});
	}

	private static MenuPage toMenuPage(AcquiredTasteNeoForgeClient.CompanionMenuPage page) {
		// The switch has no default, so a new CompanionMenuPage constant fails to compile until it
		// is mapped here, and a null page throws.
		return switch (page) {
			case CATALOGUE -> MenuPage.CATALOGUE;
			case PRESETS -> MenuPage.PRESETS;
			case NONE -> MenuPage.NONE;
		};
	}
}
