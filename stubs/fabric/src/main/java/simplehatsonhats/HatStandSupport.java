// Stand-in for SHOH's HatStandSupport: the stand's body and skin look; a stand-in.
package simplehatsonhats;

import fonnymunkey.simplehats.common.entity.HatDisplay;

public final class HatStandSupport {
    private HatStandSupport() { }

    public static void setBodyHidden(HatDisplay stand, boolean hidden) { stand.setBodyHidden(hidden); }

    public static void setSkinUsername(HatDisplay stand, String username) { stand.setSkinUsername(username); }
}
