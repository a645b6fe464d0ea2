// Stand-in for Minecraft 1.20.1 SpriteBillboardParticle (intermediary class_4003); a stand-in.
package net.minecraft;

public abstract class class_4003 extends class_703 {
    protected class_1058 field_17886;

    protected class_4003(class_638 world, double x, double y, double z) { super(world, x, y, z); }

    public class_1058 sprite() { return field_17886; }
}
