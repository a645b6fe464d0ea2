// Stand-in for SHOH's CompanionNavigation: companion mods' menu pages reachable from SHOH's screen; a plain stand-in.
package simplehatsonhats.client;

import java.util.ArrayList;
import java.util.List;

public final class CompanionNavigation {
    public enum MenuPage { NONE, CATALOGUE, PRESETS }

    public interface Provider {
        boolean available();
        void openCatalogue();
        void openPresets();
        MenuPage currentPage(Object screen);
        MenuPage keyboardShortcut(int keyCode, int scanCode);
        MenuPage mouseShortcut(int button);
    }

    static final List<Provider> PROVIDERS = new ArrayList<>();

    private CompanionNavigation() {}

    public static void register(Provider provider) { PROVIDERS.add(provider); }

    static Provider available() {
        return PROVIDERS.stream().filter(Provider::available).findFirst().orElse(null);
    }

    static boolean open(Provider provider, MenuPage page) {
        if (page == MenuPage.CATALOGUE) provider.openCatalogue();
        else if (page == MenuPage.PRESETS) provider.openPresets();
        return page != MenuPage.NONE;
    }
}
