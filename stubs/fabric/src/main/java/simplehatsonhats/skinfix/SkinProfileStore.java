// Stand-in for SHOH's SkinProfileStore: the skin profile a stand shows; a stand-in.
package simplehatsonhats.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

public final class SkinProfileStore {
    private SkinProfileStore() { }

    public static void setSkinProfile(HatDisplay stand, String profile) { stand.setSkinProfile(profile); }
}
