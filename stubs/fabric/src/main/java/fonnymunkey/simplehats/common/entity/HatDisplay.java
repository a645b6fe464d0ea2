// Stand-in for Simple Hats' HatDisplay (the hat stand entity), with the look SHOH sets on it; a stand-in.
package fonnymunkey.simplehats.common.entity;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1937;

public class HatDisplay extends class_1309 {
    private boolean bodyHidden;
    private String skinUsername = "";
    private String skinProfile;

    public HatDisplay(class_1937 world, double x, double y, double z) {
        super(world, UUID.randomUUID(), "Hat Stand", 0.6F, 1.8F);
    }

    public boolean bodyHidden() { return bodyHidden; }
    public void setBodyHidden(boolean value) { bodyHidden = value; }
    public void setSkinUsername(String value) { skinUsername = value; }
    public void setSkinProfile(String value) { skinProfile = value; }
    public String skin() { return skinProfile != null ? skinProfile : skinUsername.isEmpty() ? "none" : skinUsername; }
}
