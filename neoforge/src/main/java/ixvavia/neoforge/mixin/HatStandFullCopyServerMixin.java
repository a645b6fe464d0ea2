/*
 * Takes over the server side of the hat stand "Full Copy" action and answers it with the result of
 * the catalogue matcher. The handler cancels at the head of the method every time, so the target's
 * own body never runs.
 */
package ixvavia.neoforge.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ixvavia.neoforge.NeoForgeCatalogueService;

import simplehatsonhats.skinfix.HatStandFullCopyResultPayload;

/**
 * Replaces the hat stand "Full Copy" server logic with the catalogue matcher. The target is
 * named by string so the mixin only applies when that class exists.
 */
@Mixin(targets = "simplehatsonhats.skinfix.HatStandFullCopyServer", remap = false)
public abstract class HatStandFullCopyServerMixin {
    /**
     * remap is false because the target is a mod class whose names need no mapping to the game's
     * names.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void acquiredTaste$matchCatalogue(ServerPlayer player, HatDisplay stand, int slot, CallbackInfoReturnable<HatStandFullCopyResultPayload.Result> cir) {
        // The count is only used as a yes-or-no signal.
        int count = NeoForgeCatalogueService.matchStand(player, stand, slot);
        // Any count above zero reports MATCHED, and zero or a negative value reports NO_MATCH.
        cir.setReturnValue(count > 0 ? HatStandFullCopyResultPayload.Result.MATCHED : HatStandFullCopyResultPayload.Result.NO_MATCH);
    }
}
