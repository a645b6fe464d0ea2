// Stand-in for SHOH's HatStandFullCopyServer: the Full Copy action of a hat stand asks the registered matchers; a stand-in.
package simplehatsonhats.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.class_3222;

import simplehatsonhats.api.HatStandMatchExtensions;

public final class HatStandFullCopyServer {
    private HatStandFullCopyServer() { }

    // A negative slot copies every slot.
    public static HatStandFullCopyResultPayload.Result execute(class_3222 player, HatDisplay stand, int singleSlot) {
        for (HatStandMatchExtensions.Matcher matcher : HatStandMatchExtensions.matchers().values()) {
            if (matcher.match(player, stand, singleSlot) == HatStandMatchExtensions.Result.MATCHED) return HatStandFullCopyResultPayload.Result.MATCHED;
        }
        return HatStandFullCopyResultPayload.Result.NO_MATCH;
    }
}
