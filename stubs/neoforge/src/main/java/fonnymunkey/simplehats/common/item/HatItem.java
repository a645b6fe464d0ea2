// Stand-in for Simple Hats' HatItem; a plain stand-in.
package fonnymunkey.simplehats.common.item;

import fonnymunkey.simplehats.util.HatEntry;

import net.minecraft.world.item.Item;

public class HatItem extends Item {
    private final HatEntry entry;

    public HatItem(HatEntry entry) {
        super(16);
        this.entry = entry;
    }

    public HatEntry getHatEntry() { return entry; }
}
