// Stand-in for Minecraft's CustomModelData item component; a plain stand-in.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {}
