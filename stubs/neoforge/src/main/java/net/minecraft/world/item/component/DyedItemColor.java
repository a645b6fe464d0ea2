// Stand-in for Minecraft's DyedItemColor item component; a plain stand-in.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {}
