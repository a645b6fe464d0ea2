// Stand-in for Minecraft 1.20.1 DiffuseLighting (intermediary class_308); lighting is not rebuilt; a stand-in.
package net.minecraft;

public final class class_308 {
    private class_308() { }

    public static void method_34742() { }
    public static void method_24211() { }
}
