// Stand-in for the host's DefaultPlayerSkin: the built-in skins.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final PlayerSkin DEFAULT = new PlayerSkin(DEFAULT_TEXTURE, null, null, null, PlayerSkin.Model.WIDE, true);

    public static ResourceLocation getDefaultTexture() { return DEFAULT_TEXTURE; }
    /**
     * Always the same skin; the game chooses one by the UUID.
     */
    public static PlayerSkin get(UUID uuid) { return DEFAULT; }
}
