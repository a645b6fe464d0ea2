/*
 * A client-only accessor that generates a setter for the targeted particle class's sprite field,
 * so code that casts a particle to this interface can swap its sprite.
 */
package ixvavia.fabric.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_4003;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_4003.class)
public interface SpriteBillboardParticleAccessor {

    @Accessor("sprite")
    void acquiredTaste$setSprite(class_1058 sprite);
}
