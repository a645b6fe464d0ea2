// Stand-in for Minecraft's BuiltInRegistries (only the item registry); a plain stand-in.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>("minecraft:air");

    private BuiltInRegistries() {}
}
