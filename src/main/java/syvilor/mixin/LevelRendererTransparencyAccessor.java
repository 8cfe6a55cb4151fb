/*
 * Generated getter and setter pairs for six private LevelRenderer fields: the transparency post
 * chain and the translucent, item-entity, particles, weather and clouds render targets.
 * GameRendererScopeMixin uses these to save, null and restore those fields around its scope pass.
 */
package syvilor.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.PostChain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererTransparencyAccessor {
    /**
     * Each setter writes the field directly. Passing null, as the scope pass does, leaves the
     * field null until the saved value is set back.
     */
    @Accessor("transparencyChain")
    PostChain syvilor$getTransparencyChain();

    @Accessor("transparencyChain")
    void syvilor$setTransparencyChain(PostChain target);

    @Accessor("translucentTarget")
    RenderTarget syvilor$getTranslucentTarget();

    @Accessor("translucentTarget")
    void syvilor$setTranslucentTarget(RenderTarget target);

    @Accessor("itemEntityTarget")
    RenderTarget syvilor$getItemEntityTarget();

    @Accessor("itemEntityTarget")
    void syvilor$setItemEntityTarget(RenderTarget target);

    @Accessor("particlesTarget")
    RenderTarget syvilor$getParticlesTarget();

    @Accessor("particlesTarget")
    void syvilor$setParticlesTarget(RenderTarget target);

    @Accessor("weatherTarget")
    RenderTarget syvilor$getWeatherTarget();

    @Accessor("weatherTarget")
    void syvilor$setWeatherTarget(RenderTarget target);

    @Accessor("cloudsTarget")
    RenderTarget syvilor$getCloudsTarget();

    @Accessor("cloudsTarget")
    void syvilor$setCloudsTarget(RenderTarget target);
}
