// Stand-in for Minecraft 1.20.1 Entity (intermediary class_1297); a stand-in.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private class_1937 world;
    private final UUID uuid;
    private final String name;
    private final float width;
    private final float height;
    private float yaw;
    private float pitch;

    public class_1297(class_1937 world, UUID uuid, String name, float width, float height) {
        this.world = world;
        this.uuid = uuid;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public UUID method_5667() { return uuid; }
    /**
     * This is always the name given at construction, whereas vanilla prefers a custom name, else
     * the entity type's name.
     */
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public float method_36454() { return yaw; }
    public void method_36456(float value) { yaw = value; }
    public float method_36455() { return pitch; }
    public void method_36457(float value) { pitch = value; }
    public float method_17681() { return width; }
    public float method_17682() { return height; }
    public class_1937 world() { return world; }
    public void setWorld(class_1937 value) { world = value; }
}
