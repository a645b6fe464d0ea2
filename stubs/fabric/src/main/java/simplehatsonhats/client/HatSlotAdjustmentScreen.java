// Stand-in for SHOH's HatSlotAdjustmentScreen: per-slot scale and particle controls, and the companion menu buttons; a stand-in.
package simplehatsonhats.client;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import simplehatsonhats.HatSlotAdjustmentSet;
import simplehatsonhats.ShohMod;

public class HatSlotAdjustmentScreen extends class_437 {
    private final class_437 parent;

    public HatSlotAdjustmentScreen(class_437 parent) {
        super(class_2561.method_43470("Hat Slot Adjustments"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        for (int slot = 0; slot < 3; slot++) {
            int index = slot;
            method_37063(class_4185.method_46430(class_2561.method_43470("Scale " + (slot + 1) + " +"), b -> adjust(index, 5, 10.0))
                    .method_46434(20, 40 + slot * 24, 100, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Particles " + (slot + 1)), b -> adjust(index, -1, 0.0))
                    .method_46434(130, 40 + slot * 24, 100, 20).method_46431());
        }
        CompanionNavigation.Provider navigation = CompanionNavigation.provider();
        if (navigation != null && navigation.available()) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Catalogue"), b -> navigation.openCatalogue())
                    .method_46434(240, 40, 80, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Presets"), b -> navigation.openPresets())
                    .method_46434(240, 64, 80, 20).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(20, 120, 100, 20).method_46431());
    }

    private static void adjust(int slot, int field, double delta) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10804(slot).method_10804(field).writeDouble(delta);
        ClientPlayNetworking.send(ShohMod.ADJUST, buf);
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (ClientRegistration.matchesOpenKey(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        CompanionNavigation.Provider navigation = CompanionNavigation.provider();
        CompanionNavigation.MenuPage page = navigation == null ? CompanionNavigation.MenuPage.NONE : navigation.keyboardShortcut(keyCode, scanCode);
        if (page == CompanionNavigation.MenuPage.CATALOGUE) navigation.openCatalogue();
        if (page == CompanionNavigation.MenuPage.PRESETS) navigation.openPresets();
        return page != CompanionNavigation.MenuPage.NONE || super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(field_22793, field_22785, field_22789 / 2, 10, 0xFFFFFF);
        HatSlotAdjustmentSet adjustments = HatSlotAdjustmentClientSync.adjustmentsFor(field_22787.field_1724);
        context.method_25303(field_22793, "Adjustments: " + adjustments, 20, 26, 0xFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
