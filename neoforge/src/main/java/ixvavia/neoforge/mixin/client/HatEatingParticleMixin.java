/*
 * Recolours the item-breaking particles of hat stacks on the client, such as the particles shown
 * while a hat is eaten. Both particle constructors hand off at their tail to one shared helper,
 * which swaps in the sprite from HatEatingParticleResolver and then applies the dye colour.
 */
package ixvavia.neoforge.mixin.client;

import fonnymunkey.simplehats.common.item.HatItem;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BreakingItemParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ixvavia.neoforge.client.HatEatingParticleResolver;

/**
 * Gives item-breaking particles of hat stacks the hat's resolved sprite and, if the hat is dyed,
 * its dye colour.
 */
@Mixin(BreakingItemParticle.class)
public abstract class HatEatingParticleMixin {
    /**
     * Injecting at TAIL lets the base constructor set its own sprite first, so the hat's sprite
     * overrides it.
     */
    @Inject(method = "<init>(Lnet/minecraft/client/multiplayer/ClientLevel;DDDLnet/minecraft/world/item/ItemStack;)V", at = @At("TAIL"))
    private void acquiredTaste$resolveSprite(ClientLevel level, double x, double y, double z, ItemStack itemStack, CallbackInfo ci) {
        this.acquiredTaste$apply(level, itemStack);
    }

    @Inject(method = "<init>(Lnet/minecraft/client/multiplayer/ClientLevel;DDDDDDLnet/minecraft/world/item/ItemStack;)V", at = @At("TAIL"))
    private void acquiredTaste$resolveSpriteWithVelocity(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, ItemStack itemStack, CallbackInfo ci) {
        this.acquiredTaste$apply(level, itemStack);
    }

    private void acquiredTaste$apply(ClientLevel level, ItemStack itemStack) {
        // Empty or non-hat stacks keep the sprite and colour the constructor gave them.
        if (itemStack == null || itemStack.isEmpty() || !(itemStack.getItem() instanceof HatItem)) {
            return;
        }

        TextureAtlasSprite sprite = HatEatingParticleResolver.resolve(itemStack, level);
        // If the resolver returns null, the constructor's own sprite stays.
        if (sprite != null) {
            ((SpriteBillboardParticleInvoker)this).acquiredTaste$setSprite(sprite);
        }

        DyedItemColor dyedColor = itemStack.get(DataComponents.DYED_COLOR);
        if (dyedColor != null) {
            // The red, green and blue bytes are split out and scaled to the 0–1 range. For
            // example, 0xFF8000 gives 1.0, about 0.502 and 0.0.
            int rgb = dyedColor.rgb();
            ((Particle)(Object)this).setColor((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F);
        }
    }
}
