// Stand-in for Minecraft's DataComponents: the item data component types the mod reads and writes; a plain stand-in.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;

public final class DataComponents {
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("minecraft:custom_model_data");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>("minecraft:dyed_color");

    private DataComponents() {}
}
