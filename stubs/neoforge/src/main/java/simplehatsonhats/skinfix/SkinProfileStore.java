// Stand-in for SHOH's SkinProfileStore: the skin a stand shows; a plain stand-in.
package simplehatsonhats.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Map;
import java.util.WeakHashMap;

public final class SkinProfileStore {
    private static final Map<HatDisplay, String> PROFILES = new WeakHashMap<>();

    private SkinProfileStore() {}

    public static void setSkinProfile(HatDisplay stand, String profileName) { PROFILES.put(stand, profileName); }
}
