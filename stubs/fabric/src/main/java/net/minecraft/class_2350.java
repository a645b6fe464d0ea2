// Stand-in for Minecraft 1.20.1 Direction (intermediary class_2350); a stand-in.
package net.minecraft;

public enum class_2350 { DOWN, UP, NORTH, SOUTH, WEST, EAST }
