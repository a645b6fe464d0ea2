// Stand-in for SHOH's HatStandMatchExtensions: other mods' Full Copy matchers by id; a plain stand-in.
package simplehatsonhats.api;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class HatStandMatchExtensions {
    public enum Result { MATCHED, NO_MATCH }

    public interface Matcher {
        Result match(ServerPlayer player, HatDisplay stand, int singleSlot);
    }

    public static final Map<String, Matcher> MATCHERS = new LinkedHashMap<>();

    private HatStandMatchExtensions() {}

    public static void register(String id, Matcher matcher) { MATCHERS.put(id, matcher); }
}
