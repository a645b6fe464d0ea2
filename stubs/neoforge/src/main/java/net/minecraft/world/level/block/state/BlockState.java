// Stand-in for Minecraft's BlockState (only named as a model-query argument); a plain stand-in.
package net.minecraft.world.level.block.state;

public final class BlockState {
    private BlockState() {}
}
