// Stand-in for Minecraft 1.20.1 ClientWorld (intermediary class_638); a stand-in.
package net.minecraft;

public final class class_638 extends class_1937 {
    public class_638(String name) { super(name); }
}
