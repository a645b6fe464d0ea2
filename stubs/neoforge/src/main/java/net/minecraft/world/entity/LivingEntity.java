// Stand-in for Minecraft's LivingEntity: hands, item use over ticks and the eating particles; a plain stand-in.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float yBodyRot;
    public float yHeadRot;
    public float yHeadRotO;
    public Object accessories;
    private ItemStack offhand = ItemStack.EMPTY;
    private ItemStack mainHand = ItemStack.EMPTY;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    public LivingEntity(Level level, UUID uuid, Component name, float width, float height) {
        super(level, uuid, name, width, height);
    }

    /**
     * Always 1, where Minecraft's value follows the entity's scale attribute.
     */
    public float getScale() { return 1.0F; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.OFF_HAND ? offhand : mainHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.OFF_HAND) offhand = stack; else mainHand = stack; }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // One tick of an item in use: eating particles every fourth tick, then the finish.
    public void tickUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        // Particles come every fourth remaining tick from the start and with no sound, while
        // Minecraft skips the first ticks of use and plays the eating sound.
        if (useItemRemaining % 4 == 0 && useItem.getUseAnimation() == UseAnim.EAT && level() instanceof ClientLevel client) {
            for (int i = 0; i < 5; i++) client.addItemParticle(useItem, x, y + 1.5, z);
        }
        if (--useItemRemaining <= 0) {
            ItemStack used = useItem;
            stopUsingItem();
            setItemInHand(usedHand, used.finishUsingItem(level(), this));
        }
    }
}
