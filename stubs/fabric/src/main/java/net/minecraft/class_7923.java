// Stand-in for Minecraft 1.20.1 Registries (intermediary class_7923); a stand-in.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>(new class_2960("minecraft", "air"));

    private class_7923() { }
}
