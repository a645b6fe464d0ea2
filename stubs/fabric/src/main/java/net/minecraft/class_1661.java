// Stand-in for Minecraft 1.20.1 PlayerInventory (intermediary class_1661): 36 main slots and the selected hotbar slot; a stand-in.
package net.minecraft;

import java.util.Arrays;

public final class class_1661 {
    private final class_1799[] main = new class_1799[36];
    public int selectedSlot;

    public class_1661() { Arrays.fill(main, class_1799.field_8037); }

    public class_1799 method_5438(int slot) { return slot >= 0 && slot < main.length ? main[slot] : class_1799.field_8037; }

    public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < main.length) main[slot] = stack; }

    /**
     * Vanilla's size also counts the armor and offhand slots, giving 41.
     */
    public int size() { return main.length; }

    // insertStack: fills matching stacks first, then empty slots; true when all of it went in.
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        for (int slot = 0; slot < main.length && !stack.method_7960(); slot++) {
            class_1799 existing = main[slot];
            if (!existing.method_7960() && class_1799.method_31577(existing, stack) && existing.method_7947() < existing.method_7914()) {
                int moved = Math.min(stack.method_7947(), existing.method_7914() - existing.method_7947());
                existing.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int slot = 0; slot < main.length && !stack.method_7960(); slot++) {
            if (main[slot].method_7960()) {
                class_1799 placed = stack.method_7972();
                placed.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
                main[slot] = placed;
                stack.method_7934(placed.method_7947());
            }
        }
        // Returns true only when all of the stack fit, whereas vanilla returns true once any part
        // went in.
        return stack.method_7960();
    }
}
