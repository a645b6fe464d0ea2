/*
 * Turns hat items into something a player eats. Because the mixin targets the base Item class,
 * every item's use, animation, duration and finish calls pass through these handlers, and each
 * handler first checks for a HatItem so other items keep their normal behaviour. Right-click
 * starts the use, the use is shown as eating for 32 ticks, and when it completes the catalogue
 * service gets the chance to consume the hat.
 */
package ixvavia.neoforge.mixin;

import fonnymunkey.simplehats.common.item.HatItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ixvavia.neoforge.NeoForgeCatalogueService;

/**
 * Makes hat items usable like food: right-click starts an eating animation of 32 ticks, and
 * finishing it lets the catalogue service consume the hat.
 */
@Mixin(Item.class)
public abstract class HatItemUseMixin {
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$startEating(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        // Non-hat items return without touching the callback, so the original use logic runs for
        // them.
        if (!((Object)this instanceof HatItem)) {
            return;
        }
        // Starting the use is what later leads to finishUsingItem, after the duration given below
        // has passed.
        player.startUsingItem(hand);
        // Setting a return value cancels the original method, so nothing else the hat's normal use
        // would do runs.
        cir.setReturnValue(InteractionResultHolder.consume(player.getItemInHand(hand)));
    }

    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$eatAnimation(ItemStack itemStack, CallbackInfoReturnable<UseAnim> cir) {
        if ((Object)this instanceof HatItem) {
            cir.setReturnValue(UseAnim.EAT);
        }
    }

    @Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$eatDuration(ItemStack itemStack, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
        if ((Object)this instanceof HatItem) {
            // A duration of 32 ticks is about 1.6 seconds at 20 ticks per second.
            cir.setReturnValue(32);
        }
    }

    @Inject(method = "finishUsingItem", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$finishEating(ItemStack itemStack, Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> cir) {
        // Only a server player is handed to the service, so client-side and non-player finishes
        // fall through to the original logic.
        if (!((Object)this instanceof HatItem) || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // If the service returns false, the callback is left alone and the original
        // finishUsingItem runs.
        if (NeoForgeCatalogueService.consumeUsedHat(player, itemStack)) {
            // The service has handled the stack; hand the same instance back.
            cir.setReturnValue(itemStack);
        }
    }
}
