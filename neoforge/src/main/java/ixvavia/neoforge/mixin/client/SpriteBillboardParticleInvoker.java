/*
 * Exposes TextureSheetParticle's protected setSprite, so the particle mixin can call it by casting
 * itself to this interface.
 */
package ixvavia.neoforge.mixin.client;

import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin adds this interface to the target class at runtime, which is why the cast in
 * HatEatingParticleMixin succeeds.
 */
@Mixin(TextureSheetParticle.class)
public interface SpriteBillboardParticleInvoker {
    @Invoker("setSprite")
    void acquiredTaste$setSprite(TextureAtlasSprite sprite);
}
