/*
 * Gives one handguard model fixed geometry and texture paths. Its animation file follows whatever
 * the scav carries in this animatable's slot. An occupied slot passes its stack to
 * ScavGeoModel.resolveAnimationForStack, and an empty or missing slot falls back to
 * ScavGeoModel.resolveAnimation on the scav.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.inventory.equipment.EquipmentSlotData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public class ScavAKS74UB11HandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/b11.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b11.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        EquipmentSlotData slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A null slot and an empty slot are handled the same way: both become ItemStack.EMPTY, so
        // the isEmpty test below picks the scav-wide fallback for either.
        ItemStack stack = slot == null || slot.isEmpty()
                ? ItemStack.EMPTY
                : slot.getItem().getItem().getStack();
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
