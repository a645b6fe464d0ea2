// Stand-in for Minecraft 1.20.1 GameOptions (intermediary class_315); a stand-in.
package net.minecraft;

public final class class_315 {
    private final class_7172<Integer> guiScale;

    public class_315(int guiScale) { this.guiScale = new class_7172<>(guiScale); }

    public class_7172<Integer> method_42474() { return guiScale; }
}
