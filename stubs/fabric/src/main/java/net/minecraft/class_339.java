// Stand-in for Minecraft 1.20.1 ClickableWidget (intermediary class_339); a stand-in.
package net.minecraft;

public abstract class class_339 implements class_364 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 value) { message = value; }
    public void method_47400(class_7919 value) { tooltip = value; }
    @Override public boolean method_25370() { return focused; }
    @Override public void method_25365(boolean value) { focused = value; }

    protected boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) { return field_22763 && inside(mouseX, mouseY); }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The left-button and active checks match Minecraft, but no click sound plays and there is
        // no visibility check.
        if (!field_22763 || button != 0 || !inside(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) { }

    protected String kind() { return "button"; }

    protected String shownText() { return message.getString(); }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The widget is recorded in the context, not drawn.
        context.widget(kind(), message.getString(), shownText(), field_22763, focused, x, y, width, height);
        if (tooltip != null && inside(mouseX, mouseY)) context.method_51438(null, tooltip.text(), mouseX, mouseY);
    }
}
