/*
 * Lets hat items be consumed over time by hooking four methods of the base item class at their
 * heads: use, getUseAction, getMaxUseTime and finishUsing. Using a hat makes the player start
 * holding the hand active and returns the held stack. While it is held, the item reports a fixed
 * action and duration. On completion, a server player's hat is passed to the catalogue service,
 * which decides whether the stack is returned unchanged.
 */
package ixvavia.fabric.mixin;

import fonnymunkey.simplehats.common.item.HatItem;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ixvavia.fabric.FabricCatalogueService;

@Mixin(class_1792.class)
public abstract class HatItemUseMixin {

    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$startEating(class_1937 world, class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1271<class_1799>> cir) {
        // The mixin is applied to every item, so this check through Object lets any item that is
        // not a hat fall through to the original method.
        if (!((Object) this instanceof HatItem)) return;
        player.method_6019(hand);
        cir.setReturnValue(class_1271.method_22428(player.method_5998(hand)));
    }

    @Inject(method = "getUseAction", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$eatAnimation(class_1799 stack, CallbackInfoReturnable<class_1839> cir) {
        if ((Object) this instanceof HatItem) cir.setReturnValue(class_1839.field_8950);
    }

    @Inject(method = "getMaxUseTime", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$eatDuration(class_1799 stack, CallbackInfoReturnable<Integer> cir) {
        // Every hat gets the same fixed use time of 32 ticks, whatever the stack.
        if ((Object) this instanceof HatItem) cir.setReturnValue(32);
    }

    @Inject(method = "finishUsing", at = @At("HEAD"), cancellable = true)
    private void acquiredTaste$finishEating(class_1799 stack, class_1937 world, class_1309 user, CallbackInfoReturnable<class_1799> cir) {
        if (!((Object) this instanceof HatItem)) return;
        // Only server players are handled here. When the service reports true, the same stack is
        // returned; otherwise the original finishUsing still runs.
        if (user instanceof class_3222 player && FabricCatalogueService.consumeUsedHat(player, stack)) cir.setReturnValue(stack);
    }
}
