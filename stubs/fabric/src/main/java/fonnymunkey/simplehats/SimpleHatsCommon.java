// Stand-in for Simple Hats' common entry: registers an invented set of hats, the loot bags and the icon item; a stand-in.
package fonnymunkey.simplehats;

import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.common.item.HatItemDyeable;
import fonnymunkey.simplehats.util.HatEntry;
import fonnymunkey.simplehats.util.HatEntry.HatSeason;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class SimpleHatsCommon {
    public static final Registry MOD_REGISTRY = new Registry();

    private SimpleHatsCommon() { }

    public static final class Registry {
        private final List<HatItem> hats = new ArrayList<>();
        private final class_1792[] bags = new class_1792[8];
        private final class_1792 icon;

        private Registry() {
            hat("straw_cap", class_1814.field_8906, 10, HatSeason.NONE, 0, false);
            hat("bucket_hat", class_1814.field_8906, 10, HatSeason.NONE, 0, true);
            hat("top_hat", class_1814.field_8907, 6, HatSeason.NONE, 2, false);
            hat("chef_hat", class_1814.field_8907, 6, HatSeason.NONE, 0, false);
            hat("pirate_hat", class_1814.field_8903, 3, HatSeason.NONE, 0, false);
            hat("wizard_hat", class_1814.field_8903, 3, HatSeason.NONE, 3, true);
            hat("crown", class_1814.field_8904, 1, HatSeason.NONE, 0, false);
            hat("halo", class_1814.field_8904, 1, HatSeason.NONE, 0, false);
            hat("bunny_ears", class_1814.field_8906, 5, HatSeason.EASTER, 0, false);
            hat("sun_visor", class_1814.field_8906, 5, HatSeason.SUMMER, 0, true);
            hat("pumpkin_head", class_1814.field_8907, 5, HatSeason.HALLOWEEN, 0, false);
            hat("santa_hat", class_1814.field_8907, 5, HatSeason.FESTIVE, 0, false);
            hat("tester_cap", class_1814.field_8906, 0, HatSeason.NONE, 0, false);
            String[] bagNames = {"common", "uncommon", "rare", "epic", "easter", "summer", "halloween", "festive"};
            for (int i = 0; i < bags.length; i++) bags[i] = item("hatbag_" + bagNames[i], new class_1792(64, false));
            icon = item("hat_icon", new class_1792(64, false));
        }

        private void hat(String name, class_1814 rarity, int weight, HatSeason season, int variants, boolean dyeable) {
            HatEntry entry = new HatEntry(rarity, weight, season, variants);
            hats.add(item(name, dyeable ? new HatItemDyeable(entry) : new HatItem(entry)));
        }

        private static <T extends class_1792> T item(String name, T item) {
            return class_7923.field_41178.register(new class_2960("simplehats", name), item);
        }

        public List<HatItem> getHatList() { return hats; }
        public class_1792 getHatBagCommon() { return bags[0]; }
        public class_1792 getHatBagUncommon() { return bags[1]; }
        public class_1792 getHatBagRare() { return bags[2]; }
        public class_1792 getHatBagEpic() { return bags[3]; }
        public class_1792 getHatBagEaster() { return bags[4]; }
        public class_1792 getHatBagSummer() { return bags[5]; }
        public class_1792 getHatBagHalloween() { return bags[6]; }
        public class_1792 getHatBagFestive() { return bags[7]; }
        public class_1792 getHatIcon() { return icon; }
    }
}
