// Stand-in for SHOH's CompanionNavigation: the companion mod's menu pages reachable from SHOH's screen; a stand-in.
package simplehatsonhats.client;

public final class CompanionNavigation {
    private static Provider provider;

    private CompanionNavigation() { }

    public enum MenuPage { NONE, CATALOGUE, PRESETS }

    public interface Provider {
        boolean available();
        void openCatalogue();
        void openPresets();
        MenuPage keyboardShortcut(int keyCode, int scanCode);
        MenuPage mouseShortcut(int button);
    }

    public static void register(Provider value) { provider = value; }

    public static Provider provider() { return provider; }
}
