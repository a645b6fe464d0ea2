// Stand-in for Minecraft 1.20.1 Particle (intermediary class_703): position, velocity and colour; a stand-in.
package net.minecraft;

public abstract class class_703 {
    protected float red = 1.0F;
    protected float green = 1.0F;
    protected float blue = 1.0F;

    protected class_703(class_638 world, double x, double y, double z) { }

    // setColor
    public void method_3084(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int rgb() { return Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255); }
}
