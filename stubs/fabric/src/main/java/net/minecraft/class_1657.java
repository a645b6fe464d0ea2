// Stand-in for Minecraft 1.20.1 PlayerEntity (intermediary class_1657); a stand-in.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final class_1661 inventory;

    public class_1657(class_1937 world, UUID uuid, String name, class_1661 inventory) {
        super(world, uuid, name, 0.6F, 1.8F);
        this.inventory = inventory;
    }

    public class_1661 method_31548() { return inventory; }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        // Here any of the 36 main slots counts as the main hand, while vanilla gives empty unless
        // the selected slot is hotbar 0–8.
        return hand == class_1268.MAIN_HAND ? inventory.method_5438(inventory.selectedSlot) : super.method_5998(hand);
    }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.MAIN_HAND) inventory.method_5447(inventory.selectedSlot, stack);
        else super.setStackInHand(hand, stack);
    }

    // sendMessage: chat, or the action bar when overlay is set.
    public void method_7353(class_2561 message, boolean overlay) { }
}
