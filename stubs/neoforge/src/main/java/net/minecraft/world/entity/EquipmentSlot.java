// Stand-in for Minecraft's EquipmentSlot; a plain stand-in.
package net.minecraft.world.entity;

public enum EquipmentSlot { HEAD, MAINHAND }
