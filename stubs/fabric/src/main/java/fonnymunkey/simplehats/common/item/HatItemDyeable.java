// Stand-in for Simple Hats' HatItemDyeable (dye kept in the stack's display.color NBT); a stand-in.
package fonnymunkey.simplehats.common.item;

import fonnymunkey.simplehats.util.HatEntry;

public class HatItemDyeable extends HatItem {
    public HatItemDyeable(HatEntry entry) { super(entry); }
}
