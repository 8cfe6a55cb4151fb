// Stand-in for the host's IClientItemExtensions: per-item client hooks; only the custom renderer is used.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Null here; NeoForge's default gives the game's BlockEntityWithoutLevelRenderer.
        return null;
    }
}
