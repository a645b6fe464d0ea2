// Stand-in for Minecraft 1.20.1 NbtCompound (intermediary class_2487); a stand-in.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public int method_10550(String key) { return values.get(key) instanceof Integer value ? value : 0; }
    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10551(String key) { values.remove(key); }
    public boolean method_10545(String key) { return values.containsKey(key); }

    /**
     * A missing key, or one that holds another type, gives null in this stub, unlike Minecraft's
     * getCompound, which returns a new empty compound.
     */
    public class_2487 compound(String key) { return values.get(key) instanceof class_2487 value ? value : null; }
    public void putCompound(String key, class_2487 value) { values.put(key, value); }
    public boolean isEmpty() { return values.isEmpty(); }

    public class_2487 copy() {
        class_2487 copy = new class_2487();
        values.forEach((key, value) -> copy.values.put(key, value instanceof class_2487 nested ? nested.copy() : value));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 other && other.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }

    @Override public String toString() {
        StringJoiner out = new StringJoiner(",", "{", "}");
        values.forEach((key, value) -> out.add(key + ":" + value));
        return out.toString();
    }
}
