// Stand-in for SHOH's HatStandPreviewSkin: gives a preview stand the player's skin; a plain stand-in.
package simplehatsonhats.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.world.entity.player.Player;

import simplehatsonhats.skinfix.SkinProfileStore;

public final class HatStandPreviewSkin {
    private HatStandPreviewSkin() {}

    public static void apply(HatDisplay stand, Player player) { SkinProfileStore.setSkinProfile(stand, player.getName().getString()); }
}
