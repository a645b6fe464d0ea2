/*
 * Recolours the item-crack particles of hat stacks on the client, such as the particles shown while
 * a hat is eaten. Both particle constructors hand off at their tail to one shared helper, which
 * swaps in the sprite from HatEatingParticleResolver and then applies the dye colour.
 */
package ixvavia.fabric.mixin;

import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.common.item.HatItemDyeable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_638;
import net.minecraft.class_647;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ixvavia.fabric.HatEatingParticleResolver;

/**
 * Gives item-crack particles of hat stacks the hat's resolved sprite and, if the hat is dyed, its
 * dye colour.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_647.class)
public abstract class HatEatingParticleMixin {
    /**
     * Injecting at TAIL lets the base constructor set its own sprite first, so the hat's sprite
     * overrides it.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_638;DDDLnet/minecraft/class_1799;)V", at = @At("TAIL"))
    private void acquiredTaste$resolveSprite(class_638 world, double x, double y, double z, class_1799 stack, CallbackInfo ci) {
        this.acquiredTaste$apply(world, stack);
    }

    @Inject(method = "<init>(Lnet/minecraft/class_638;DDDDDDLnet/minecraft/class_1799;)V", at = @At("TAIL"))
    private void acquiredTaste$resolveSpriteWithVelocity(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ, class_1799 stack, CallbackInfo ci) {
        this.acquiredTaste$apply(world, stack);
    }

    private void acquiredTaste$apply(class_638 world, class_1799 stack) {
        // Empty or non-hat stacks keep the sprite and colour the constructor gave them.
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof HatItem)) {
            return;
        }

        class_1058 sprite = HatEatingParticleResolver.resolve(stack, world);
        // If the resolver returns null, the constructor's own sprite stays.
        if (sprite != null) {
            ((SpriteBillboardParticleAccessor) this).acquiredTaste$setSprite(sprite);
        }

        // On Fabric the dye lives in the stack's display.color NBT, read only for dyeable hats.
        class_2487 display = stack.method_7941("display");
        if (stack.method_7909() instanceof HatItemDyeable && display != null && display.method_10545("color")) {
            // The red, green and blue bytes are split out and scaled to the 0–1 range.
            int rgb = display.method_10550("color");
            ((class_703) (Object) this).method_3084((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F);
        }
    }
}
