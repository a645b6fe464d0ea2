// Stand-in for Minecraft's Particle: position, velocity and colour; a plain stand-in.
package net.minecraft.client.particle;

import java.util.Locale;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z, xd, yd, zd;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Velocity is stored as given, whereas Minecraft adds random spread to it and rescales it.
     */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    @Override
    public String toString() { return String.format(Locale.ROOT, "colour=%.3f,%.3f,%.3f", rCol, gCol, bCol); }
}
