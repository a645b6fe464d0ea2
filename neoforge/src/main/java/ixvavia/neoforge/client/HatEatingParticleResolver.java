/*
 * Finds a texture sprite from a hat item's baked model, so that eating particles can use the hat's
 * own texture.
 */
package ixvavia.neoforge.client;

import fonnymunkey.simplehats.common.item.HatItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class HatEatingParticleResolver {

    private HatEatingParticleResolver() {}

    /**
     * Returns null for a null or empty stack, a stack that is not a HatItem, or any error while
     * reading the model.
     */
    public static TextureAtlasSprite resolve(ItemStack stack, ClientLevel world) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof HatItem)) {
            return null;
        }
        try {
            BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(stack, world, null, 0);
            // The random source is reseeded with the same value before each getQuads call. This
            // gives every face the same seed, so the chosen sprite is the same on each call.
            RandomSource rand = RandomSource.create(42L);

            // First sprite of the directional quads, then the unculled quads, then the particle icon.
            for (Direction face : Direction.values()) {
                rand.setSeed(42L);
                for (BakedQuad quad : model.getQuads(null, face, rand)) {
                    if (quad != null && quad.getSprite() != null) {
                        return quad.getSprite();
                    }
                }
            }
            rand.setSeed(42L);
            for (BakedQuad quad : model.getQuads(null, null, rand)) {
                if (quad != null && quad.getSprite() != null) {
                    return quad.getSprite();
                }
            }
            // Used only when no quad carries a sprite.
            return model.getParticleIcon();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
