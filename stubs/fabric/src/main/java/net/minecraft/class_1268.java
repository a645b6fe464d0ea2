// Stand-in for Minecraft 1.20.1 Hand (intermediary class_1268); a stand-in.
package net.minecraft;

public enum class_1268 { MAIN_HAND, OFF_HAND }
