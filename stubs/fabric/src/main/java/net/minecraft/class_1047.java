// Stand-in for Minecraft 1.20.1 MissingSprite (intermediary class_1047); a stand-in.
package net.minecraft;

public final class class_1047 {
    private static final class_2960 ID = new class_2960("minecraft", "missingno");

    private class_1047() { }

    public static class_2960 method_4539() { return ID; }
}
