/*
 * A GeckoLib renderer for scav entities that uses a ScavGeoModel, a 0.4 shadow radius and one gear
 * layer for each of eleven equipment slots. The layers are added in a fixed order from backpack to
 * scabbard. applyBodyRotation makes the protected applyRotations callable from outside, so other
 * code can reproduce the scav's body transform.
 */
package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.renderer.layer.ScavGearRenderLayer;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ScavRenderer extends GeoEntityRenderer<ScavEntity> {
    public ScavRenderer(EntityRendererProvider.Context context) {
        super(context, new ScavGeoModel());
        shadowRadius = 0.4f;
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.BACKPACK));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.TACTICAL_RIG));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.BODY_ARMOR));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.HEADWEAR));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.EARPIECE));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.EYEWEAR));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.FACE_COVER));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.HOLSTER));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.ON_SLING));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.ON_BACK));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.SCABBARD));
    }

    /**
     * The body rotation comes from the caller, not the entity, and the scale is read from the
     * entity itself.
     */
    public void applyBodyRotation(ScavEntity entity, PoseStack poseStack, float ageInTicks,
            float lerpBodyRot, float partialTick) {
        applyRotations(entity, poseStack, ageInTicks, lerpBodyRot, partialTick, entity.getScale());
    }
}
