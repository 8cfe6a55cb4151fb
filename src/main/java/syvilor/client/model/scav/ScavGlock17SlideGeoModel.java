/*
 * Supplies the GeckoLib model, texture and animation locations for one piece of scav gear.
 * Geometry and texture are fixed, while the animation file is chosen on every lookup from what the
 * scav has in the animatable's equipment slot.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.inventory.equipment.EquipmentSlotData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public class ScavGlock17SlideGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor","geo/scav_gear/receiver/gslide.geo.json");
    }
    @Override public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor","textures/model/glock17.png");
    }
    @Override public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        EquipmentSlotData slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A missing or empty slot yields ItemStack.EMPTY, so the chained getItem calls only run
        // when slot data exists and is non-empty.
        ItemStack stack = slotData != null && !slotData.isEmpty() ? slotData.getItem().getItem().getStack() : ItemStack.EMPTY;
        // An empty stack falls back to the scav-wide animation; any other stack picks the
        // animation from the equipped stack itself.
        return stack.isEmpty() ? ScavGeoModel.resolveAnimation(animatable.getScav()) : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
