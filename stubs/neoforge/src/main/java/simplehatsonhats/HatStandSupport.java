// Stand-in for SHOH's HatStandSupport: a stand's hidden-body flag and skin name; a plain stand-in.
package simplehatsonhats;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Map;
import java.util.WeakHashMap;

public final class HatStandSupport {
    private static final Map<HatDisplay, String> LOOKS = new WeakHashMap<>();

    private HatStandSupport() {}

    public static void setBodyHidden(HatDisplay stand, boolean hidden) { LOOKS.merge(stand, hidden ? "body hidden" : "body shown", (a, b) -> b); }
    public static void setSkinUsername(HatDisplay stand, String name) { LOOKS.put(stand, LOOKS.getOrDefault(stand, "") + " skin=" + name); }
}
