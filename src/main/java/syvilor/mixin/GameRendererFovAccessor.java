package syvilor.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes vanilla's private {@code GameRenderer#getFov(Camera, float, boolean)}.
 */
@Mixin(GameRenderer.class)
public interface GameRendererFovAccessor {
    /**
     * The syvilor$ prefix keeps this generated method from clashing with other mixins on
     * GameRenderer.
     */
    @Invoker("getFov")
    double syvilor$getFov(Camera camera, float partialTick, boolean useFovSetting);
}
