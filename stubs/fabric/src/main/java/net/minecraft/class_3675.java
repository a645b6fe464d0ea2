// Stand-in for Minecraft 1.20.1 InputUtil (intermediary class_3675); a stand-in.
package net.minecraft;

public final class class_3675 {
    private class_3675() { }

    public enum class_307 { field_1668, MOUSE }
}
