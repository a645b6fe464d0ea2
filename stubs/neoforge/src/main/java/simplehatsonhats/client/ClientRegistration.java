// Stand-in for SHOH's ClientRegistration: its open key, the matchers other screens use, and opening its screen from gameplay; a plain stand-in.
package simplehatsonhats.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class ClientRegistration {
    public static final KeyMapping OPEN_KEY = new KeyMapping("key.simplehats_on_hats.open", InputConstants.Type.KEYSYM, 72, "key.categories.simplehats_on_hats");
    private static boolean suppressed;

    private ClientRegistration() {}

    public static boolean matchesOpenKey(int keyCode, int scanCode) { return OPEN_KEY.matches(keyCode, scanCode); }
    public static boolean matchesOpenMouse(int button) { return OPEN_KEY.matchesMouse(button); }
    public static void suppressOpenShortcutUntilRelease() { suppressed = true; }

    public static void tick() {
        if (!OPEN_KEY.isDown()) suppressed = false;
        while (OPEN_KEY.consumeClick()) {
            if (Minecraft.getInstance().screen == null && !suppressed) Minecraft.getInstance().setScreen(new HatSlotAdjustmentScreen(null));
        }
    }
}
