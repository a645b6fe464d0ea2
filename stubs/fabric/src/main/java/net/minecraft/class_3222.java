// Stand-in for Minecraft 1.20.1 ServerPlayerEntity (intermediary class_3222); a stand-in.
package net.minecraft;

import java.util.UUID;

public final class class_3222 extends class_1657 {
    public class_3244 field_13987;

    public class_3222(class_3218 world, UUID uuid, String name, class_1661 inventory) {
        super(world, uuid, name, inventory);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (field_13987 != null) field_13987.connection.toClient.add(new class_2535.Packet(null, null, message.method_27661(), overlay));
    }
}
