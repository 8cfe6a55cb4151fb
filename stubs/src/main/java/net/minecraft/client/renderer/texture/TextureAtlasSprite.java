// Stand-in for the host's TextureAtlasSprite: a named sprite with UV bounds.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;
    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }
    public ResourceLocation getName() { return name; }
    /**
     * Always 0 to 1; the game returns the sprite's area in the atlas.
     */
    public float getU0() { return 0f; }
    public float getU1() { return 1f; }
    public float getV0() { return 0f; }
    public float getV1() { return 1f; }
}
