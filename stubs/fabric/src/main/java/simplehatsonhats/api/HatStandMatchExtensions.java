// Stand-in for SHOH's HatStandMatchExtensions: matchers asked by Full Copy; a stand-in.
package simplehatsonhats.api;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_3222;

public final class HatStandMatchExtensions {
    private static final Map<String, Matcher> MATCHERS = new LinkedHashMap<>();

    private HatStandMatchExtensions() { }

    public enum Result { MATCHED, NO_MATCH }

    public interface Matcher {
        Result match(class_3222 player, HatDisplay stand, int singleSlot);
    }

    public static void register(String id, Matcher matcher) { MATCHERS.put(id, matcher); }

    public static Map<String, Matcher> matchers() { return new LinkedHashMap<>(MATCHERS); }
}
