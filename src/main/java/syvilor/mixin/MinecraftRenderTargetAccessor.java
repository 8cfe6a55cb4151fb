/*
 * Mixin accessor that exposes a setter for Minecraft's final mainRenderTarget field. @Mutable
 * lifts the final flag so callers can swap the render target at runtime.
 */
package syvilor.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Écrit le champ final Minecraft.mainRenderTarget pour échanger la cible de rendu. */
@Mixin(Minecraft.class)
public interface MinecraftRenderTargetAccessor {
    @Accessor("mainRenderTarget") @Mutable
    void syvilor$setMainRenderTarget(RenderTarget target);
}
