// Stand-in for Minecraft's GuiGraphics: draw calls are accepted, drawn text and widget places are recorded; a plain stand-in.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<String> text = new ArrayList<>();
    public final List<Object[]> widgets = new ArrayList<>();

    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int colour) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}
    public void flush() {}
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) text.add("[item " + (int) pose.screenX(x + 8) + "," + (int) pose.screenY(y + 8) + "] " + stack);
    }

    public int drawString(Font font, String value, int x, int y, int colour) {
        text.add(value);
        return x + font.width(value);
    }

    public int drawString(Font font, Component value, int x, int y, int colour) { return drawString(font, value.getString(), x, y, colour); }
    public void drawCenteredString(Font font, Component value, int x, int y, int colour) { text.add(value.getString()); }
    public void drawCenteredString(Font font, String value, int x, int y, int colour) { text.add(value); }

    public void renderTooltip(Font font, Component value, int x, int y) { text.add("[tooltip] " + value.getString()); }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        text.add("[tooltip] " + String.join(" | ", lines.stream().map(Component::getString).toList()));
    }

    // Stand-in renderers describe what they would draw as one text line.
    public void record(String line) { text.add(line); }

    // Where a widget landed on screen, in GUI-scaled pixels, so the game can click it.
    public void placed(AbstractWidget widget) {
        widgets.add(new Object[] {widget, pose.screenX(widget.getX()), pose.screenY(widget.getY()),
                pose.screenX(widget.getX() + widget.getWidth()), pose.screenY(widget.getY() + widget.getHeight())});
    }
}
