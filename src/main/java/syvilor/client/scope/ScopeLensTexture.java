/*
 * Exposes the scope capture framebuffer's colour attachment as a texture under a fixed resource
 * location. location() registers one instance with the texture manager on its first call and only
 * returns the location afterwards. getId() looks up the capture target on each call.
 */
package syvilor.client.scope;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class ScopeLensTexture extends AbstractTexture {

    public static final ResourceLocation LOCATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/dynamic/scope_lens");

    private static boolean registered = false;

    public static ResourceLocation location() {
        if (!registered) {
            Minecraft.getInstance().getTextureManager().register(LOCATION, new ScopeLensTexture());
            registered = true;
        }
        return LOCATION;
    }

    @Override
    public int getId() {
        // captureTarget() may create or resize the target, so the returned id follows the current
        // window size.
        return ScopePipRenderer.captureTarget().getColorTextureId();
    }

    /**
     * There is nothing to load here: the pixels come from the capture target.
     */
    @Override
    public void load(ResourceManager resourceManager) {

    }

    @Override
    public void close() {

    }
}
