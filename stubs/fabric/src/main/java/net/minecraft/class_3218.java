// Stand-in for Minecraft 1.20.1 ServerWorld (intermediary class_3218); a stand-in.
package net.minecraft;

public final class class_3218 extends class_1937 {
    public class_3218(String name) { super(name); }
}
