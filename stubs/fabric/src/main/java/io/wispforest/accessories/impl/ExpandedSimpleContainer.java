// Stand-in for Accessories' ExpandedSimpleContainer: a fixed number of stack slots; a stand-in.
package io.wispforest.accessories.impl;

import java.util.Arrays;

import net.minecraft.class_1799;

public final class ExpandedSimpleContainer {
    private final class_1799[] stacks;

    public ExpandedSimpleContainer(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int method_5439() { return stacks.length; }
    public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    /**
     * Ignores out-of-range slots and never marks itself dirty, unlike vanilla SimpleContainer,
     * which throws on a bad slot.
     */
    public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < stacks.length) stacks[slot] = stack; }
}
