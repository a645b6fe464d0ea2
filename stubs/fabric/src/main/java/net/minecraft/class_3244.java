// Stand-in for Minecraft 1.20.1 ServerPlayNetworkHandler (intermediary class_3244); a stand-in.
package net.minecraft;

public final class class_3244 {
    public final class_3222 field_14140;
    public final class_2535 connection;

    public class_3244(class_3222 player, class_2535 connection) {
        this.field_14140 = player;
        this.connection = connection;
    }
}
