/*
 * Replaces the hat stand full-copy action with a catalogue match and turns the service's matched
 * count into the copy result.
 */
package ixvavia.fabric.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ixvavia.fabric.FabricCatalogueService;

import simplehatsonhats.skinfix.HatStandFullCopyResultPayload;

/**
 * The target is named by string and remapping is off, since this class and its execute method have
 * no game mappings.
 */
@Mixin(targets = "simplehatsonhats.skinfix.HatStandFullCopyServer", remap = false)
public abstract class HatStandFullCopyServerMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void acquiredTaste$matchCatalogue(class_3222 player, HatDisplay stand, int singleSlot, CallbackInfoReturnable<HatStandFullCopyResultPayload.Result> cir) {
        int matched = FabricCatalogueService.matchStand(player, stand, singleSlot);
        // This always cancels execute, so the original copy never runs. A count above zero, such
        // as 1, gives MATCHED; 0 or a negative count gives NO_MATCH.
        cir.setReturnValue(matched > 0 ? HatStandFullCopyResultPayload.Result.MATCHED : HatStandFullCopyResultPayload.Result.NO_MATCH);
    }
}
