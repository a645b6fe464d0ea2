// Stand-in for Minecraft's Items: the few vanilla items the stand-in game needs; a plain stand-in.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.register(ResourceLocation.parse("minecraft:air"), new Item(64));
    public static final Item STICK = BuiltInRegistries.ITEM.register(ResourceLocation.parse("minecraft:stick"), new Item(64));

    private Items() {}
}
