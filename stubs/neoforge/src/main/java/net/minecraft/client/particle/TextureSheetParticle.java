// Stand-in for Minecraft's TextureSheetParticle: a particle drawn with one atlas sprite; a plain stand-in.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    /**
     * Minecraft's particle text has no sprite name; this stub puts one in front.
     */
    @Override
    public String toString() { return "sprite=" + sprite + " " + super.toString(); }
}
