// Stand-in for Minecraft's BreakingItemParticle: an item-crack particle showing the item model's particle sprite; a plain stand-in.
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.ItemStack;

public class BreakingItemParticle extends TextureSheetParticle {
    public BreakingItemParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, ItemStack stack) {
        this(level, x, y, z, stack);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    protected BreakingItemParticle(ClientLevel level, double x, double y, double z, ItemStack stack) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
        setSprite(Minecraft.getInstance().getItemRenderer().getModel(stack, level, null, 0).getParticleIcon());
    }
}
