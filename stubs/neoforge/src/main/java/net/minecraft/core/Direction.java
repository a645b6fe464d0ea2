// Stand-in for Minecraft's Direction (the six faces); a plain stand-in.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
