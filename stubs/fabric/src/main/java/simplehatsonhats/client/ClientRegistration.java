// Stand-in for SHOH's client entry point: its open key, the adjustment sync receiver and the key matchers; a stand-in.
package simplehatsonhats.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.ShohMod;

public final class ClientRegistration implements ClientModInitializer {
    // GLFW 72 is H.
    private static final class_304 OPEN = new class_304("key.simplehats_on_hats.open", class_3675.class_307.field_1668, 72, "key.categories.simplehats_on_hats");
    private static boolean suppressed;

    @Override
    public void onInitializeClient() {
        KeyBindingHelper.registerKeyBinding(OPEN);
        ClientPlayNetworking.registerGlobalReceiver(ShohMod.SYNC, (client, handler, buf, sender) -> {
            HatSlotAdjustmentSet adjustments = HatSlotAdjustmentSet.read(buf);
            client.execute(() -> HatSlotAdjustmentClientSync.accept(adjustments));
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!OPEN.method_1434()) suppressed = false;
            while (OPEN.method_1436()) {
                if (!suppressed && client.field_1755 == null) client.method_1507(new HatSlotAdjustmentScreen(null));
            }
        });
    }

    public static boolean matchesOpenKey(int keyCode, int scanCode) { return OPEN.method_1417(keyCode, scanCode); }

    public static boolean matchesOpenMouse(int button) { return OPEN.method_1433(button); }

    public static void suppressOpenShortcutUntilRelease() { suppressed = true; }
}
