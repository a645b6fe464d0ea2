// Stand-in for SHOH's Mimic stand action on the server: the first registered handler decides; a stand-in.
package simplehatsonhats.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.class_3222;

import simplehatsonhats.api.HatStandMimicExtensions;

public final class HatStandMimicServer {
    private HatStandMimicServer() { }

    public static HatStandMimicExtensions.Result execute(class_3222 player, HatDisplay stand, int source, int destination, boolean all) {
        for (HatStandMimicExtensions.Mimic handler : HatStandMimicExtensions.handlers()) {
            HatStandMimicExtensions.Result result = handler.mimic(player, stand, source, destination, all);
            if (result != null) return result;
        }
        return HatStandMimicExtensions.Result.REJECTED;
    }
}
