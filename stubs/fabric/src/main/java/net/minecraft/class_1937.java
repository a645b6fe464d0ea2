// Stand-in for Minecraft 1.20.1 World (intermediary class_1937); a stand-in.
package net.minecraft;

public class class_1937 {
    private final String name;

    public class_1937(String name) { this.name = name; }

    public String name() { return name; }
}
