// Stand-in for Minecraft 1.20.1 Util (intermediary class_156); a stand-in.
package net.minecraft;

public final class class_156 {
    private class_156() { }

    public static long method_658() { return System.nanoTime() / 1_000_000L; }
}
