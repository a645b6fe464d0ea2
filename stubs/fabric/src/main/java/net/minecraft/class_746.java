// Stand-in for Minecraft 1.20.1 ClientPlayerEntity (intermediary class_746); a stand-in.
package net.minecraft;

import java.util.UUID;

public final class class_746 extends class_1657 {
    public class_746(class_638 world, UUID uuid, String name, class_1661 inventory) {
        super(world, uuid, name, inventory);
    }
}
