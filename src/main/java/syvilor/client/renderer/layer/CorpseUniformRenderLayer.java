/*
 * Draws a uniform model over each non-scav corpse as a GeckoLib layer on the corpse renderer.
 * render gets the CorpseGearAnimatable cached for the corpse, or builds one. When the parent is a
 * CorpseRenderer, it copies the corpse body's rotation onto the pose stack, then hands the
 * animatable to a private GeoObjectRenderer. That renderer uses the same entity id as its instance
 * id, so GeckoLib keeps each corpse's uniform apart.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.CorpseGearAnimatable;
import syvilor.client.model.CorpseUniformGeoModel;
import syvilor.client.renderer.CorpseRenderer;
import syvilor.entity.CorpseEntity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class CorpseUniformRenderLayer extends GeoRenderLayer<CorpseEntity> {

    /**
     * One model and one renderer are shared by every corpse; per-corpse state is held only in the
     * animatables map.
     */
    private final CorpseUniformGeoModel geoModel = new CorpseUniformGeoModel();
    private final UniformRenderer renderer = new UniformRenderer(geoModel);
    /**
     * Animatables keyed by corpse entity id; stale entries are pruned only when a new animatable
     * is created.
     */
    private final Map<Integer, CorpseGearAnimatable> animatables = new HashMap<>();

    public CorpseUniformRenderLayer(GeoRenderer<CorpseEntity> entityRenderer) {
        super(entityRenderer);
    }

    /**
     * Reuses a cached entry only if it wraps this exact corpse object, so a different entity with
     * the same id gets a fresh animatable and put overwrites the old one.
     */
    private CorpseGearAnimatable getOrCreate(CorpseEntity corpse) {
        CorpseGearAnimatable existing = animatables.get(corpse.getId());
        if (existing != null && existing.getCorpse() == corpse) return existing;
        CorpseGearAnimatable created = new CorpseGearAnimatable(corpse);
        // Before inserting, drops entries whose corpse is removed or lives in another level than
        // this corpse. Example: entry 12 is removed and corpse 40 renders for the first time, so
        // 12 is dropped and 40 added.
        animatables.values().removeIf(a -> a.getCorpse().isRemoved() || a.getCorpse().level() != corpse.level());
        animatables.put(corpse.getId(), created);
        return created;
    }

    @Override
    public void render(PoseStack poseStack, CorpseEntity animatable, BakedGeoModel bakedModel,
                       @Nullable RenderType renderType, MultiBufferSource bufferSource,
                       @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Scav corpses get no uniform.
        if (animatable.isScavCorpse()) return;

        CorpseGearAnimatable uniformAnimatable = getOrCreate(animatable);

        // Push first so the body rotation below does not leak into layers drawn after this one.
        poseStack.pushPose();

        // Match the corpse body's rotation.
        if (getRenderer() instanceof CorpseRenderer corpseRenderer) {
            // Age is ticks plus the frame fraction, e.g. tickCount 100 with partialTick 0.25 gives
            // 100.25.
            float ageInTicks = animatable.tickCount + partialTick;
            corpseRenderer.applyBodyRotation(animatable, poseStack, ageInTicks, partialTick);
        }

        // Null render type and buffer are passed, and packedOverlay is not passed on to the
        // uniform.
        renderer.render(poseStack, uniformAnimatable, bufferSource, null, null,
                packedLight, partialTick);

        poseStack.popPose();
    }

    /** Renderer keyed by the corpse's entity id; preRender only applies scaling. */
    private static class UniformRenderer extends GeoObjectRenderer<CorpseGearAnimatable> {
        UniformRenderer(GeoModel<CorpseGearAnimatable> model) { super(model); }

        @Override
        public long getInstanceId(CorpseGearAnimatable animatable) {
            // Same id as the map key in getOrCreate, giving one GeckoLib instance per corpse.
            return animatable.getCorpse().getId();
        }

        @Override
        public void preRender(PoseStack poseStack, CorpseGearAnimatable animatable,
                              BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
                              @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                              int packedLight, int packedOverlay, int colour) {
            // The override does only scaling, so apart from scaleWidth and scaleHeight the uniform
            // uses the pose stack exactly as render set it up.
            scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model,
                    isReRender, partialTick, packedLight, packedOverlay);
        }
    }
}
