// Stand-in for Minecraft 1.20.1 LivingEntity (intermediary class_1309): hands and item use; a stand-in.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    public float field_6283;
    public float field_6241;
    public float field_6259;
    private final class_1799[] hands = {class_1799.field_8037, class_1799.field_8037};
    private class_1268 activeHand;
    private class_1799 activeStack = class_1799.field_8037;
    private int useTimeLeft;

    public class_1309(class_1937 world, UUID uuid, String name, float width, float height) {
        super(world, uuid, name, width, height);
    }

    // equipStack: the stand-in keeps hand items only (field_6173 is the main hand).
    public void method_5673(class_1304 slot, class_1799 stack) { switch (slot) { case field_6173 -> setStackInHand(class_1268.MAIN_HAND, stack); } }

    public class_1799 method_5998(class_1268 hand) { return hands[hand.ordinal()]; }

    public void setStackInHand(class_1268 hand, class_1799 stack) { hands[hand.ordinal()] = stack; }

    // setCurrentHand: starts using the stack in that hand for its item's use time.
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || isUsingItem()) return;
        activeHand = hand;
        activeStack = stack;
        useTimeLeft = stack.method_7909().method_7881(stack);
    }

    public boolean isUsingItem() { return activeHand != null; }
    public class_1799 activeStack() { return activeStack; }

    // One tick of use: returns true when the use has just finished and finishUsing has run.
    public boolean tickUsing() {
        if (activeHand == null) return false;
        if (method_5998(activeHand) != activeStack) {
            stopUsing();
            return false;
        }
        if (--useTimeLeft > 0) return false;
        class_1268 hand = activeHand;
        class_1799 result = activeStack.method_7909().method_7861(activeStack, world(), this);
        if (result != activeStack) setStackInHand(hand, result);
        stopUsing();
        return true;
    }

    public void stopUsing() {
        activeHand = null;
        activeStack = class_1799.field_8037;
        useTimeLeft = 0;
    }
}
