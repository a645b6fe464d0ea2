// Stand-in for Simple Hats' HatItemDyeable (a hat that takes a dye colour); a plain stand-in.
package fonnymunkey.simplehats.common.item;

import fonnymunkey.simplehats.util.HatEntry;

public class HatItemDyeable extends HatItem {
    public HatItemDyeable(HatEntry entry) { super(entry); }
}
