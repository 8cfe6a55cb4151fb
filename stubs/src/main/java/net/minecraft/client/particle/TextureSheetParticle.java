// Stand-in for the host's TextureSheetParticle: remembers its sprite; drawing does nothing.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }
    /**
     * A null set is ignored here; the game would throw a NullPointerException.
     */
    public void pickSprite(SpriteSet sprites) { if (sprites != null) setSprite(sprites.get(random)); }
    public void setSpriteFromAge(SpriteSet sprites) { if (sprites != null && !removed) setSprite(sprites.get(age, lifetime)); }
}
