// Stand-in for Minecraft's ClientLevel: the client's world, which spawns item-crack particles; a plain stand-in.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.BreakingItemParticle;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    /**
     * The seed is fixed here, so particle motion repeats every run, unlike the game's level
     * random.
     */
    private final RandomSource random = RandomSource.create(0L);

    public ClientLevel(String dimension) { super(true, dimension); }

    public void addItemParticle(ItemStack stack, double x, double y, double z) {
        double xd = (random.nextDouble() - 0.5) * 0.1, yd = random.nextDouble() * 0.1, zd = (random.nextDouble() - 0.5) * 0.1;
        Minecraft.getInstance().particleEngine.add(new BreakingItemParticle(this, x, y, z, xd, yd, zd, stack));
    }
}
