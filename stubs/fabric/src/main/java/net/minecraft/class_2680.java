// Stand-in for Minecraft 1.20.1 BlockState (intermediary class_2680); a stand-in.
package net.minecraft;

public final class class_2680 { }
