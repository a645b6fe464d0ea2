// Stand-in for Simple Hats' HatItem; a stand-in.
package fonnymunkey.simplehats.common.item;

import fonnymunkey.simplehats.util.HatEntry;

import net.minecraft.class_1792;

public class HatItem extends class_1792 {
    private final HatEntry entry;

    public HatItem(HatEntry entry) {
        super(16, false);
        this.entry = entry;
    }

    public HatEntry getHatEntry() { return entry; }
}
