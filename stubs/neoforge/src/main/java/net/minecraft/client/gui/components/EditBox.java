// Stand-in for Minecraft's EditBox: a one-line text field with focus, typing, backspace and a responder; a plain stand-in.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        return visible && isMouseOver(mx, my) && button == 0;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!isFocused() || !active || c < ' ') return false;
        // No cursor is kept here, so typing always appends and backspace cuts the last character,
        // whereas Minecraft's EditBox edits at its cursor.
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!isFocused() || !active) return false;
        if (key == 259 && !value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        // Printable keys are consumed here; their text arrives through charTyped.
        return key == 259 || key >= 32 && key <= 96;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.record(value.isEmpty() && hint != null ? hint.getString() : value);
    }
}
