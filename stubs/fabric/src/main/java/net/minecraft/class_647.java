// Stand-in for Minecraft 1.20.1 CrackParticle (intermediary class_647), the item-crack particle; a stand-in.
package net.minecraft;

public class class_647 extends class_4003 {
    public class_647(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ, class_1799 stack) {
        this(world, x, y, z, stack);
    }

    protected class_647(class_638 world, double x, double y, double z, class_1799 stack) {
        super(world, x, y, z);
        field_17886 = class_310.method_1551().method_1480().method_4019(stack, world, null, 0).method_4711();
    }
}
