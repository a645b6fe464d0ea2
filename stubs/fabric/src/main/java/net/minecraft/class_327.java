// Stand-in for Minecraft 1.20.1 TextRenderer (intermediary class_327): a fixed-width font of 6 px per character; a stand-in.
package net.minecraft;

public final class class_327 {
    public int method_1727(String text) { return text.length() * 6; }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    public String method_27523(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width) / 6)); }
}
