// Stand-in for Minecraft's DataComponentType (a typed key of item data); a plain stand-in.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
