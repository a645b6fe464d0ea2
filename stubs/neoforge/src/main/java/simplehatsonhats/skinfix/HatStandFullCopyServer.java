// Stand-in for SHOH's HatStandFullCopyServer: the server side of a stand's Full Copy action; a plain stand-in.
package simplehatsonhats.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.server.level.ServerPlayer;

import simplehatsonhats.api.HatStandMatchExtensions;

public final class HatStandFullCopyServer {
    private HatStandFullCopyServer() {}

    // Asks the registered matchers; slot is one stand slot, or -1 for all.
    public static HatStandFullCopyResultPayload.Result execute(ServerPlayer player, HatDisplay stand, int slot) {
        for (HatStandMatchExtensions.Matcher matcher : HatStandMatchExtensions.MATCHERS.values()) {
            if (matcher.match(player, stand, slot) == HatStandMatchExtensions.Result.MATCHED) return HatStandFullCopyResultPayload.Result.MATCHED;
        }
        return HatStandFullCopyResultPayload.Result.NO_MATCH;
    }
}
