// Stand-in for SHOH's HatStandMimicExtensions: other mods' Mimic handlers by id; a plain stand-in.
package simplehatsonhats.api;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class HatStandMimicExtensions {
    public enum Result { SUCCESS, EMPTY_SOURCE, ROLLED_BACK, REJECTED }

    public interface Handler {
        Result mimic(ServerPlayer player, HatDisplay stand, int sourceSlot, int destinationSlot, boolean all);
    }

    private static final Map<String, Handler> HANDLERS = new LinkedHashMap<>();

    private HatStandMimicExtensions() {}

    public static void register(String id, Handler handler) { HANDLERS.put(id, handler); }

    // SHOH's Mimic action: the first registered handler does the move; without one it is refused.
    public static Result mimic(ServerPlayer player, HatDisplay stand, int sourceSlot, int destinationSlot, boolean all) {
        for (Handler handler : HANDLERS.values()) return handler.mimic(player, stand, sourceSlot, destinationSlot, all);
        return Result.REJECTED;
    }
}
