/*
 * Renders the level a second time into the scope's capture target, just before the normal level
 * render. This happens only when the frame renders the level, a scope is active, no scope pass is
 * already flagged and the scope renderer asks for a refresh. Around that pass it swaps Minecraft's
 * main render target for the scope target and nulls six LevelRenderer fields through the accessor.
 * A finally block puts every saved value back, so the vanilla renderLevel that follows sees the
 * state it expects. ScopeState.renderingScopePass is true for exactly the span of the pass.
 */
package syvilor.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import syvilor.client.scope.ScopePipRenderer;
import syvilor.client.scope.ScopeState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs an isolated scope 3D pass right before vanilla renders the level. Minecraft's main
 * RenderTarget field is switched to the scope target around the pass and restored afterwards.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererScopeMixin {

    @Inject(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/GameRenderer;" +
                            "renderLevel(Lnet/minecraft/client/DeltaTracker;)V"))
    private void syvilor$renderScopePass(DeltaTracker deltaTracker, boolean renderLevel,
                                               CallbackInfo ci) {
        // Skips when this frame draws no level, when a scope pass is already flagged as running,
        // or when no scope is active.
        if (!renderLevel || ScopeState.renderingScopePass || !ScopeState.isScoping()) {
            return;
        }
        // A false result skips the pass for this frame.
        if (!ScopePipRenderer.shouldRefresh()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }

        GameRenderer self = (GameRenderer) (Object) this;
        // Both targets are read before anything is switched, so the finally block can reinstate
        // the real main target.
        RenderTarget scopeTarget = ScopePipRenderer.captureTarget();
        RenderTarget mainTarget = mc.getMainRenderTarget();

        LevelRendererTransparencyAccessor transparency =
                (LevelRendererTransparencyAccessor) mc.levelRenderer;
        // All six values are saved before being nulled; the finally block writes each back even if
        // renderLevel throws.
        PostChain originalTransparencyChain = transparency.syvilor$getTransparencyChain();
        RenderTarget originalTranslucentTarget = transparency.syvilor$getTranslucentTarget();
        RenderTarget originalItemEntityTarget = transparency.syvilor$getItemEntityTarget();
        RenderTarget originalParticlesTarget = transparency.syvilor$getParticlesTarget();
        RenderTarget originalWeatherTarget = transparency.syvilor$getWeatherTarget();
        RenderTarget originalCloudsTarget = transparency.syvilor$getCloudsTarget();

        // Set before the try so the finally block is guaranteed to clear it.
        ScopeState.renderingScopePass = true;
        try {
            ((MinecraftRenderTargetAccessor) mc)
                    .syvilor$setMainRenderTarget(scopeTarget);

            // During the scope pass, skip transparency post-processing and LevelRenderer's
            // extra render targets; the originals are restored below.
            transparency.syvilor$setTransparencyChain(null);
            transparency.syvilor$setTranslucentTarget(null);
            transparency.syvilor$setItemEntityTarget(null);
            transparency.syvilor$setParticlesTarget(null);
            transparency.syvilor$setWeatherTarget(null);
            transparency.syvilor$setCloudsTarget(null);

            // Binds the scope target for drawing and sets its viewport, so the level pass draws
            // there.
            scopeTarget.bindWrite(true);
            self.renderLevel(deltaTracker);
            // Flushes buffered geometry while the scope target is still bound; otherwise it could
            // be drawn later into the main target.
            mc.renderBuffers().bufferSource().endBatch();
        } finally {
            // Restore order: unbind the scope target, put back the LevelRenderer fields, then
            // reinstate and rebind the main target.
            scopeTarget.unbindWrite();
            transparency.syvilor$setTransparencyChain(originalTransparencyChain);
            transparency.syvilor$setTranslucentTarget(originalTranslucentTarget);
            transparency.syvilor$setItemEntityTarget(originalItemEntityTarget);
            transparency.syvilor$setParticlesTarget(originalParticlesTarget);
            transparency.syvilor$setWeatherTarget(originalWeatherTarget);
            transparency.syvilor$setCloudsTarget(originalCloudsTarget);
            ((MinecraftRenderTargetAccessor) mc)
                    .syvilor$setMainRenderTarget(mainTarget);
            // Rebinding here lets vanilla's own renderLevel, which runs right after this
            // injection, draw into the main target.
            mainTarget.bindWrite(true);
            ScopeState.renderingScopePass = false;
        }
    }
}
