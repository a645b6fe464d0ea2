// Stand-in for Minecraft 1.20.1 Items (intermediary class_1802): the few vanilla items the stand-in game uses; a stand-in.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 AIR = register("air", new class_1792(64, false));
    public static final class_1792 APPLE = register("apple", new class_1792(64, true));
    public static final class_1792 STICK = register("stick", new class_1792(64, false));

    private class_1802() { }

    private static class_1792 register(String path, class_1792 item) {
        return class_7923.field_41178.register(new class_2960("minecraft", path), item);
    }
}
