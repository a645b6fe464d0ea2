// Stand-in for Minecraft 1.20.1 ClientPlayNetworkHandler (intermediary class_634); a stand-in.
package net.minecraft;

public final class class_634 {
    public final class_2535 connection;

    public class_634(class_2535 connection) { this.connection = connection; }
}
