// Stand-in for Minecraft 1.20.1 UseAction (intermediary class_1839); a stand-in.
package net.minecraft;

public enum class_1839 { NONE, field_8950 }
