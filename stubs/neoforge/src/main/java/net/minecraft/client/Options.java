// Stand-in for Minecraft's Options (only the GUI scale option); a plain stand-in.
package net.minecraft.client;

public final class Options {
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    public OptionInstance<Integer> guiScale() { return guiScale; }
}
