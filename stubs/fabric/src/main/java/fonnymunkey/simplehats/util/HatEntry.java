// Stand-in for Simple Hats' HatEntry: a hat's rarity, loot-bag weight, season and model variants; a stand-in.
package fonnymunkey.simplehats.util;

import net.minecraft.class_1814;

public final class HatEntry {
    public enum HatSeason { NONE, EASTER, SUMMER, HALLOWEEN, FESTIVE }

    private final class_1814 rarity;
    private final int weight;
    private final HatSeason season;
    private final int variantRange;

    public HatEntry(class_1814 rarity, int weight, HatSeason season, int variantRange) {
        this.rarity = rarity;
        this.weight = weight;
        this.season = season;
        this.variantRange = variantRange;
    }

    public class_1814 getHatRarity() { return rarity; }
    public int getHatWeight() { return weight; }
    public HatSeason getHatSeason() { return season; }
    public int getHatVariantRange() { return variantRange; }
}
