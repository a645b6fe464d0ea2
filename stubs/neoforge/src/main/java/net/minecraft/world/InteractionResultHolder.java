// Stand-in for Minecraft's InteractionResultHolder (a use result with its stack); a plain stand-in.
package net.minecraft.world;

public final class InteractionResultHolder<T> {
    private final boolean consumed;

    private InteractionResultHolder(boolean consumed, T object) {
        this.consumed = consumed;
    }

    public static <T> InteractionResultHolder<T> consume(T object) { return new InteractionResultHolder<>(true, object); }
    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(false, object); }

    public boolean consumesAction() { return consumed; }
}
