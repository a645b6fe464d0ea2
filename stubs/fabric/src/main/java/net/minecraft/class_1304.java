// Stand-in for Minecraft 1.20.1 EquipmentSlot (intermediary class_1304); a stand-in.
package net.minecraft;

public enum class_1304 { field_6173 }
