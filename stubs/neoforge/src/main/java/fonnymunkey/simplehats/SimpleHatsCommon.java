// Stand-in for Simple Hats' SimpleHatsCommon and its item registry, with an invented set of hats; a plain stand-in.
package fonnymunkey.simplehats;

import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.common.item.HatItemDyeable;
import fonnymunkey.simplehats.util.HatEntry;
import fonnymunkey.simplehats.util.HatEntry.HatRarity;
import fonnymunkey.simplehats.util.HatEntry.HatSeason;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class SimpleHatsCommon {
    public static final Registry MOD_REGISTRY = new Registry();

    private SimpleHatsCommon() {}

    public static final class Registry {
        private final List<HatItem> hats = new ArrayList<>();
        private final Item[] bags = new Item[8];
        private Item icon;

        private Registry() {
            hat("beanie", true, HatRarity.COMMON, HatSeason.NONE, 100, 0);
            hat("flat_cap", false, HatRarity.COMMON, HatSeason.NONE, 100, 0);
            hat("bucket_hat", false, HatRarity.COMMON, HatSeason.NONE, 100, 2);
            hat("top_hat", true, HatRarity.UNCOMMON, HatSeason.NONE, 60, 0);
            hat("fez", false, HatRarity.UNCOMMON, HatSeason.NONE, 60, 0);
            hat("wizard_hat", false, HatRarity.RARE, HatSeason.NONE, 30, 3);
            hat("antlers", false, HatRarity.RARE, HatSeason.NONE, 30, 0);
            hat("halo", false, HatRarity.EPIC, HatSeason.NONE, 10, 0);
            hat("dragon_crest", false, HatRarity.EPIC, HatSeason.NONE, 10, 0);
            hat("bunny_ears", false, HatRarity.COMMON, HatSeason.EASTER, 50, 0);
            hat("sun_visor", true, HatRarity.COMMON, HatSeason.SUMMER, 50, 0);
            hat("pumpkin_head", false, HatRarity.UNCOMMON, HatSeason.HALLOWEEN, 50, 0);
            hat("elf_hat", false, HatRarity.UNCOMMON, HatSeason.FESTIVE, 50, 0);
            hat("crown_of_dev", false, HatRarity.EPIC, HatSeason.NONE, 0, 0);
            String[] bagNames = {"common", "uncommon", "rare", "epic", "easter", "summer", "halloween", "festive"};
            for (int i = 0; i < bags.length; i++) bags[i] = item("hatbag_" + bagNames[i], new Item(64));
            icon = item("hat_icon", new Item(64));
        }

        private void hat(String name, boolean dyeable, HatRarity rarity, HatSeason season, int weight, int variants) {
            HatEntry entry = new HatEntry(rarity, season, weight, variants);
            hats.add(item(name, dyeable ? new HatItemDyeable(entry) : new HatItem(entry)));
        }

        private static <T extends Item> T item(String name, T item) {
            return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("simplehats", name), item);
        }

        public List<HatItem> getHatList() { return hats; }
        public Item getHatBagCommon() { return bags[0]; }
        public Item getHatBagUncommon() { return bags[1]; }
        public Item getHatBagRare() { return bags[2]; }
        public Item getHatBagEpic() { return bags[3]; }
        public Item getHatBagEaster() { return bags[4]; }
        public Item getHatBagSummer() { return bags[5]; }
        public Item getHatBagHalloween() { return bags[6]; }
        public Item getHatBagFestive() { return bags[7]; }
        public Item getHatIcon() { return icon; }
    }
}
