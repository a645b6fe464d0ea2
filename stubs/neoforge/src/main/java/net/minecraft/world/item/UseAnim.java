// Stand-in for Minecraft's UseAnim; a plain stand-in.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT }
