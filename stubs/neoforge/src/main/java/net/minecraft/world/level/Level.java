// Stand-in for Minecraft's Level (a world on one side); a plain stand-in.
package net.minecraft.world.level;

public class Level {
    private final boolean clientSide;
    private final String dimension;

    public Level(boolean clientSide, String dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    public boolean isClientSide() { return clientSide; }
    public String dimension() { return dimension; }
}
