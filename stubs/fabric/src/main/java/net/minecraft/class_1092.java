// Stand-in for Minecraft 1.20.1 BakedModelManager (intermediary class_1092); one atlas; a stand-in.
package net.minecraft;

public final class class_1092 {
    private final class_1059 atlas = new class_1059();

    public class_1059 method_24153(class_2960 id) { return atlas; }
}
