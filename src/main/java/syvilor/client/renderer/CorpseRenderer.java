/*
 * A GeckoLib renderer for corpse entities. It chooses a scav or player model per entity, lays the
 * body on its side facing the stored death yaw, and stacks a uniform layer plus eleven gear
 * layers, one for each equipment slot. applyBodyRotation exposes the same body transform to
 * outside callers. The texture always comes from whichever model getGeoModel chooses.
 */
package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.CorpsePlayerGeoModel;
import syvilor.client.model.CorpseScavGeoModel;
import syvilor.client.renderer.layer.CorpseGearRenderLayer;
import syvilor.client.renderer.layer.CorpseUniformRenderLayer;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CorpseRenderer extends GeoEntityRenderer<CorpseEntity> {

    /**
     * Applied after the Z rotation, so this Y shift moves the body along its rotated axis, not
     * straight down in the world.
     */
    private static final double BODY_ORIGIN_OFFSET = -0.85;

    /**
     * Both models are held for the renderer's lifetime and swapped on each call to getGeoModel.
     */
    private final CorpseScavGeoModel   scavModel   = new CorpseScavGeoModel();
    private final CorpsePlayerGeoModel playerModel = new CorpsePlayerGeoModel();

    public CorpseRenderer(EntityRendererProvider.Context context) {
        super(context, new CorpseScavGeoModel());
        shadowRadius = 0.4f;

        addRenderLayer(new CorpseUniformRenderLayer(this));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.BACKPACK));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.TACTICAL_RIG));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.BODY_ARMOR));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.HEADWEAR));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.EARPIECE));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.EYEWEAR));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.FACE_COVER));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.HOLSTER));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.ON_SLING));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.ON_BACK));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.SCABBARD));

    }

    @Override
    public GeoModel<CorpseEntity> getGeoModel() {
        CorpseEntity entity = getAnimatable();
        // A null animatable falls back to the player model, as does any corpse that is not a scav.
        return (entity != null && entity.isScavCorpse()) ? scavModel : playerModel;
    }

    @Override
    protected void applyRotations(CorpseEntity animatable, PoseStack poseStack,
            float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        float corpseYaw = animatable.getCorpseData().getDeathYaw();
        // The current rotationYaw is ignored, so the corpse keeps its death facing. For example, a
        // death yaw of 30 turns the body by 150 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - corpseYaw));
        // The quarter turn on Z lays the upright model flat on its side.
        poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));
        poseStack.translate(0.0, BODY_ORIGIN_OFFSET, 0.0);
    }

    /**
     * Reproduces the corpse pose for other callers at scale 1.0. The yaw passed in is ignored by
     * applyRotations.
     */
    public void applyBodyRotation(CorpseEntity entity, PoseStack poseStack,
            float ageInTicks, float partialTick) {
        applyRotations(entity, poseStack, ageInTicks, entity.getYRot(), partialTick, 1.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(CorpseEntity entity) {
        return getGeoModel().getTextureResource(entity);
    }
}
