// Stand-in for the host's PlayerSkin: texture and model kind.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
                         ResourceLocation elytraTexture, PlayerSkin.Model model, boolean secure) {
    public enum Model {
        SLIM("slim"), WIDE("default");
        private final String id;
        Model(String id) { this.id = id; }
        public String id() { return id; }
        public static Model byName(String name) { return "slim".equals(name) ? SLIM : WIDE; }
    }
}
