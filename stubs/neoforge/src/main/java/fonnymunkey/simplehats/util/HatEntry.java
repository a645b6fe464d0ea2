// Stand-in for Simple Hats' HatEntry: a hat's rarity, season, loot weight and model variant count; a plain stand-in.
package fonnymunkey.simplehats.util;

public final class HatEntry {
    public enum HatRarity { COMMON, UNCOMMON, RARE, EPIC }

    public enum HatSeason { NONE, EASTER, SUMMER, HALLOWEEN, FESTIVE }

    private final HatRarity rarity;
    private final HatSeason season;
    private final int weight;
    private final int variantRange;

    public HatEntry(HatRarity rarity, HatSeason season, int weight, int variantRange) {
        this.rarity = rarity;
        this.season = season;
        this.weight = weight;
        this.variantRange = variantRange;
    }

    public HatRarity getHatRarity() { return rarity; }
    public HatSeason getHatSeason() { return season; }
    public int getHatWeight() { return weight; }
    public int getHatVariantRange() { return variantRange; }
}
