// Stand-in for Minecraft 1.20.1 Sprite (intermediary class_1058); a stand-in.
package net.minecraft;

public final class class_1058 {
    private final class_7764 contents;

    public class_1058(class_2960 id) { this.contents = new class_7764(id); }

    public class_7764 method_45851() { return contents; }
}
