// Stand-in for Simple Hats' HatDisplay, the hat stand entity; a plain stand-in.
package fonnymunkey.simplehats.common.entity;

import io.wispforest.accessories.api.AccessoriesCapability;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class HatDisplay extends LivingEntity {
    private ItemStack displayed = ItemStack.EMPTY;

    public HatDisplay(Level level, double x, double y, double z) {
        super(level, UUID.randomUUID(), Component.literal("Hat Display"), 0.5F, 1.0F);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { switch (slot) { case MAINHAND -> displayed = stack; default -> { } } }

    /**
     * Unlike Minecraft's Entity.toString, which gives class, name, id, level and position, this
     * lists the displayed item and each accessory container's items.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("HatDisplay item=" + displayed);
        AccessoriesCapability capability = AccessoriesCapability.get(this);
        capability.getContainers().forEach((name, container) -> {
            out.append(' ').append(name).append('=');
            for (int i = 0; i < container.getAccessories().getContainerSize(); i++) {
                out.append(i == 0 ? "[" : ",").append(container.getAccessories().getItem(i));
            }
            out.append(']');
        });
        return out.toString();
    }
}
