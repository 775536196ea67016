/* Stand-in host: not Minecraft's code. A particle showing a sprite of the particle atlas. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Keeps only the sprite; Minecraft's class also gives the sprite's texture coordinates for
 * drawing.
 */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public void pickSprite(SpriteSet sprites) { setSprite(sprites.get(random)); }

}
