// Stand-in for Minecraft 1.20.1 BakedQuad (intermediary class_777); a stand-in.
package net.minecraft;

public final class class_777 {
    private final class_1058 sprite;

    public class_777(class_1058 sprite) { this.sprite = sprite; }

    public class_1058 method_35788() { return sprite; }
}
