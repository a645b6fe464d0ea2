// Stand-in for Minecraft's Button and its builder; a plain stand-in.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override protected void onClick(double mx, double my) { onPress.onPress(this); }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Only Enter and Space are taken here, with no visible check; Minecraft's buttons also
        // take keypad Enter and ignore keys while hidden.
        if (!active || key != 257 && key != 32) return false;
        onPress.onPress(this);
        return true;
    }

    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY) {}

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
