// Stand-in for SHOH's HatStandMimicExtensions: handlers asked by the stand's Mimic action; a stand-in.
package simplehatsonhats.api;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;

public final class HatStandMimicExtensions {
    private static final Map<String, Mimic> HANDLERS = new LinkedHashMap<>();

    private HatStandMimicExtensions() { }

    public enum Result { SUCCESS, EMPTY_SOURCE, REJECTED, ROLLED_BACK }

    public interface Mimic {
        Result mimic(class_3222 player, HatDisplay stand, int sourceSlot, int destinationSlot, boolean all);
    }

    public static void register(String id, Mimic handler) { HANDLERS.put(id, handler); }

    public static List<Mimic> handlers() { return List.copyOf(HANDLERS.values()); }
}
