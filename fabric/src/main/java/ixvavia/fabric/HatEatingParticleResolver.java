/*
 * Returns null for a null or empty stack, for any item that is not a HatItem, when no source
 * yields a usable sprite, and when any step throws. Sources are tried in a fixed order, and the
 * first usable sprite wins: atlas entries under item/hats/ and item/, quads for each direction,
 * quads with a null direction, the model's method_4711 sprite, then the same two atlas entries
 * again.
 */
package ixvavia.fabric;

import fonnymunkey.simplehats.common.item.HatItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1047;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_777;
import net.minecraft.class_7923;

/**
 * Picks a particle texture for a hat being eaten: the hat's own atlas sprite
 * first, then the item model's quads and particle sprite.
 */
@Environment(EnvType.CLIENT)
public final class HatEatingParticleResolver {
    private HatEatingParticleResolver() { }

    public static class_1058 resolve(class_1799 stack, class_638 world) {
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof HatItem)) return null;
        try {
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            class_1059 atlas = class_310.method_1551().method_1554()
                    .method_24153(class_1059.field_5275);
            // Example: a hat whose id path is top_hat is looked up as item/hats/top_hat, then as
            // item/top_hat.
            for (class_2960 candidate : new class_2960[] {
                    id.method_45134(path -> "item/hats/" + path), id.method_45134(path -> "item/" + path)}) {
                class_1058 direct = atlas.method_4608(candidate);
                if (usable(direct)) return direct;
            }
            class_1087 model = class_310.method_1551().method_1480()
                    .method_4019(stack, world, null, 0);
            // The same 42L is passed to method_43052 before every method_4707 call, so each query
            // starts from the same state of the random object and repeated calls pick the same
            // quad.
            class_5819 random = class_5819.method_43049(42L);
            // Directional quads are searched in class_2350.values() order, before the quads with a
            // null direction.
            for (class_2350 direction : class_2350.values()) {
                random.method_43052(42L);
                for (class_777 quad : model.method_4707(null, direction, random)) {
                    if (quad != null && usable(quad.method_35788())) {
                        return quad.method_35788();
                    }
                }
            }
            random.method_43052(42L);
            for (class_777 quad : model.method_4707(null, null, random)) {
                if (quad != null && usable(quad.method_35788())) {
                    return quad.method_35788();
                }
            }
            class_1058 particle = model.method_4711();
            if (usable(particle)) return particle;
            for (class_2960 candidate : new class_2960[] {
                    id.method_45134(path -> "item/hats/" + path), id.method_45134(path -> "item/" + path)}) {
                class_1058 fallback = atlas.method_4608(candidate);
                if (usable(fallback)) return fallback;
            }
        } catch (Throwable ignored) {
            // Particles are decorative; any failure just means no sprite.
        }
        return null;
    }

    /**
     * A sprite is usable only when it and its method_45851 contents exist and the contents' id
     * differs from class_1047.method_4539().
     */
    private static boolean usable(class_1058 sprite) {
        return sprite != null && sprite.method_45851() != null
                && !class_1047.method_4539().equals(sprite.method_45851().method_45816());
    }
}
