// Stand-in for Minecraft's Entity: id, name, level, rotation and size; a plain stand-in.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final UUID uuid;
    private final Component name;
    private Level level;
    private float yRot;
    private float xRot;
    private final float width;
    private final float height;
    public double x, y, z;

    public Entity(Level level, UUID uuid, Component name, float width, float height) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public UUID getUUID() { return uuid; }
    public Component getName() { return name; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public float getYRot() { return yRot; }
    /**
     * Stores any value, while Minecraft's rotation setters drop non-finite input.
     */
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
}
