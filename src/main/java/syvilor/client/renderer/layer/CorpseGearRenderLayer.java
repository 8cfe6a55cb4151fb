/*
 * Draws one equipment slot's gear on a corpse entity as an extra GeckoLib layer. Each layer
 * instance owns a gear model built for its slot and a small object renderer. It also keeps a map
 * from entity id to a per-corpse animatable, so each corpse keeps its own animation state across
 * frames. On each render the layer fetches or creates that animatable, skips corpses with nothing
 * to show for the slot, copies the corpse's body rotation into the pose, and draws the gear.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.CorpseGearAnimatable;
import syvilor.client.model.CorpseGearGeoModel;
import syvilor.client.renderer.CorpseRenderer;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;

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

/**
 * Added once per equipment slot, so each slot has its own model, renderer and animatable cache.
 */
public class CorpseGearRenderLayer extends GeoRenderLayer<CorpseEntity> {

    private final CorpseGearGeoModel geoModel;
    private final GearRenderer renderer;

    // Cache one animatable per corpse to preserve GeckoLib animation state
    private final Map<Integer, CorpseGearAnimatable> animatables = new HashMap<>();

    public CorpseGearRenderLayer(GeoRenderer<CorpseEntity> entityRenderer, EquipmentSlotType slot) {
        super(entityRenderer);
        this.geoModel = new CorpseGearGeoModel(slot);
        this.renderer = new GearRenderer(geoModel);
    }

    private CorpseGearAnimatable getOrCreate(CorpseEntity corpse) {
        // Entity ids can be reused by a new entity, so a hit only counts if it wraps this exact
        // corpse object.
        CorpseGearAnimatable existing = animatables.get(corpse.getId());
        if (existing != null && existing.getCorpse() == corpse) return existing;
        // Drop entries for corpses that have left the world
        animatables.values().removeIf(a -> a.getCorpse().isRemoved() || a.getCorpse().level() != corpse.level());
        CorpseGearAnimatable created = new CorpseGearAnimatable(corpse);
        animatables.put(corpse.getId(), created);
        return created;
    }

    @Override
    public void render(PoseStack poseStack, CorpseEntity animatable, BakedGeoModel bakedModel,
                       @Nullable RenderType renderType, MultiBufferSource bufferSource,
                       @Nullable VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        CorpseGearAnimatable gearAnimatable = getOrCreate(animatable);
        // The model decides per corpse whether this slot has anything to show; if not, nothing is
        // pushed or drawn.
        if (!geoModel.hasVisual(gearAnimatable)) return;

        poseStack.pushPose();

        // Apply the same body rotation as the corpse model so the gear follows it
        if (getRenderer() instanceof CorpseRenderer corpseRenderer) {
            float ageInTicks = animatable.tickCount + partialTick;
            corpseRenderer.applyBodyRotation(animatable, poseStack, ageInTicks, partialTick);
        }

        renderer.render(poseStack, gearAnimatable, bufferSource, null, null,
            packedLight, partialTick);
        poseStack.popPose();
    }

    private static class GearRenderer extends GeoObjectRenderer<CorpseGearAnimatable> {
        GearRenderer(GeoModel<CorpseGearAnimatable> model) {
            super(model);
        }

        @Override
        public long getInstanceId(CorpseGearAnimatable animatable) {
            // Using the corpse's entity id gives GeckoLib a separate animation instance for each
            // corpse, matching the per-corpse cache above.
            return animatable.getCorpse().getId();
        }

        /**
         * Replaces the parent's preRender with just the scale step, using the inherited scaleWidth
         * and scaleHeight, so placement comes entirely from the pose prepared in render.
         */
        @Override
        public void preRender(PoseStack poseStack, CorpseGearAnimatable animatable,
                              BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
                              @Nullable VertexConsumer buffer, boolean isReRender,
                              float partialTick, int packedLight, int packedOverlay,
                              int colour) {
            // Use the inherited scale
            this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack,
                animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        }
    }
}
