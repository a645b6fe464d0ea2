// Stand-in for Minecraft 1.20.1 ItemStack (intermediary class_1799); a stand-in.
package net.minecraft;

import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);
    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.AIR : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; }
    public boolean method_7960() { return item == class_1802.AIR || count <= 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int value) { count = value; }
    public void method_7934(int amount) { count -= amount; }
    public void method_7933(int amount) { count += amount; }
    public int method_7914() { return item.maxCount(); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.nbt = nbt == null ? null : nbt.copy();
        return copy;
    }

    /**
     * Ignores a custom name in the display tag, which vanilla's getName shows instead of the
     * item's name.
     */
    public class_2561 method_7964() { return class_2561.method_43471(item.translationKey()); }

    public class_2487 method_7969() { return nbt; }

    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    public class_2487 method_7941(String key) { return nbt == null ? null : nbt.compound(key); }

    public class_2487 method_7911(String key) {
        class_2487 sub = method_7948().compound(key);
        if (sub == null) {
            sub = new class_2487();
            nbt.putCompound(key, sub);
        }
        return sub;
    }

    // canCombine: same item and same NBT, an absent tag counting as an empty one.
    public static boolean method_31577(class_1799 left, class_1799 right) {
        // Vanilla compares the raw tags, so there a stack with no tag does not combine with one
        // holding an empty tag.
        return left.method_7909() == right.method_7909() && Objects.equals(tag(left), tag(right));
    }

    private static class_2487 tag(class_1799 stack) { return stack.nbt == null ? new class_2487() : stack.nbt; }

    @Override public String toString() {
        if (method_7960()) return "empty";
        return count + "x " + class_7923.field_41178.method_10221(item) + (nbt == null || nbt.isEmpty() ? "" : " " + nbt);
    }
}
