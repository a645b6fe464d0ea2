// Stand-in for Minecraft's ChatFormatting text styles; a plain stand-in.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    LIGHT_PURPLE
}
