// Stand-in for Minecraft's InventoryScreen entity drawing: the entity is described as one recorded line; a plain stand-in.
package net.minecraft.client.gui.screens.inventory;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translation,
            Quaternionf pose, Quaternionf camera, LivingEntity entity) {
        graphics.record(String.format(java.util.Locale.ROOT, "[entity] %s yaw=%.1f pitch=%.1f scale=%.1f",
                entity, entity.yBodyRot - 180f, -entity.getXRot(), scale));
    }
}
