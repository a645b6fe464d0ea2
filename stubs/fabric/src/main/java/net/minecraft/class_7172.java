// Stand-in for Minecraft 1.20.1 SimpleOption (intermediary class_7172); a stand-in.
package net.minecraft;

public final class class_7172<T> {
    private final T value;

    public class_7172(T value) { this.value = value; }

    public T method_41753() { return value; }
}
