// Stand-in for SHOH's HatSlotAdjustmentScreen: shows the player's adjustments, raises hat 1, and offers companion pages; a plain stand-in.
package simplehatsonhats.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import simplehatsonhats.skinfix.ShohPayloads;

public class HatSlotAdjustmentScreen extends Screen {
    private final Screen parent;

    public HatSlotAdjustmentScreen(Screen parent) {
        super(Component.literal("Hat Adjustments"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Raise Hat 1"), b -> PacketDistributor.sendToServer(new ShohPayloads.Tweak(0, 1, 1.0)))
                .bounds(width / 2 - 60, 40, 120, 20).build());
        CompanionNavigation.Provider provider = CompanionNavigation.available();
        if (provider != null) {
            addRenderableWidget(Button.builder(Component.literal("Catalogue"), b -> provider.openCatalogue()).bounds(width / 2 - 60, 70, 58, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Presets"), b -> provider.openPresets()).bounds(width / 2 + 2, 70, 58, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 60, 100, 120, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFF);
        graphics.drawString(font, "Adjustments: " + HatSlotAdjustmentClientSync.adjustmentsFor(minecraft.player), 10, 24, 0xFFFFFF);
        super.render(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        CompanionNavigation.Provider provider = CompanionNavigation.available();
        if (provider != null && CompanionNavigation.open(provider, provider.keyboardShortcut(key, scan))) return true;
        if (ClientRegistration.matchesOpenKey(key, scan)) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}
