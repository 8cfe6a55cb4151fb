// Stand-in for the host's TextureManager: a plain map of registered textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    public void register(ResourceLocation location, AbstractTexture texture) { textures.put(location, texture); }
    /**
     * Gives null when unregistered; the game loads a texture instead.
     */
    public AbstractTexture getTexture(ResourceLocation location) { return textures.get(location); }
    public void release(ResourceLocation location) { textures.remove(location); }
    public void bindForSetup(ResourceLocation location) {}
}
