// Stand-in for Minecraft 1.20.1 TextFieldWidget (intermediary class_342): typing at the end, backspace; a stand-in.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public String method_1882() { return text; }

    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        changed();
    }

    public void method_1863(Consumer<String> listener) { changedListener = listener; }
    public void method_47404(class_2561 value) { placeholder = value; }

    public void method_1880(int value) {
        maxLength = value;
        if (text.length() > value) method_1852(text);
    }

    private void changed() { if (changedListener != null) changedListener.accept(text); }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22763 || chr < ' ' || chr == 127 || chr == '§') return false;
        // Characters always go at the end, with no cursor or selection, where Minecraft's field
        // writes at the cursor.
        if (text.length() < maxLength) {
            text += chr;
            changed();
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled; arrows, delete, selection and clipboard keys, which Minecraft
        // handles, return false.
        if (!method_25370() || keyCode != 259) return false;
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            changed();
        }
        return true;
    }

    @Override protected String kind() { return "field"; }

    @Override
    protected String shownText() { return text.isEmpty() && !method_25370() && placeholder != null ? placeholder.getString() : text; }
}
