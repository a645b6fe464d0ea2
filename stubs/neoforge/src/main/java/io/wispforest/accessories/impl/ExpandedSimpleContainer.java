// Stand-in for Accessories' ExpandedSimpleContainer: a fixed number of item slots; a plain stand-in.
package io.wispforest.accessories.impl;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public final class ExpandedSimpleContainer {
    private final ItemStack[] items;

    public ExpandedSimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    /**
     * Unlike SimpleContainer.setItem, no listeners are told of the change and the stack size is
     * not capped.
     */
    public void setItem(int slot, ItemStack stack) { items[slot] = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack; }
}
