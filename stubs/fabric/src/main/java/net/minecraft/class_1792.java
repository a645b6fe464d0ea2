// Stand-in for Minecraft 1.20.1 Item (intermediary class_1792); a stand-in.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final boolean food;

    public class_1792(int maxCount, boolean food) {
        this.maxCount = maxCount;
        this.food = food;
    }

    @Override
    public class_1792 method_8389() { return this; }

    public int maxCount() { return maxCount; }

    public String translationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.namespace() + "." + id.path().replace('/', '.');
    }

    // use: food starts being eaten, anything else has no use.
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!food) return class_1271.pass(stack);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    // getUseAction
    public class_1839 method_7853(class_1799 stack) { return food ? class_1839.field_8950 : class_1839.NONE; }

    // getMaxUseTime
    public int method_7881(class_1799 stack) { return food ? 32 : 0; }

    // finishUsing: food is eaten, one item at a time.
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        if (food) stack.method_7934(1);
        return stack;
    }
}
