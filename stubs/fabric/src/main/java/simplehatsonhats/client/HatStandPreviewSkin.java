// Stand-in for SHOH's HatStandPreviewSkin: a preview stand wears the player's skin; a stand-in.
package simplehatsonhats.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.class_1657;

import simplehatsonhats.skinfix.SkinProfileStore;

public final class HatStandPreviewSkin {
    private HatStandPreviewSkin() { }

    public static void apply(HatDisplay stand, class_1657 player) { SkinProfileStore.setSkinProfile(stand, player.method_5477().getString()); }
}
