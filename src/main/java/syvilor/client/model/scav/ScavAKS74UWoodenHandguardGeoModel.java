/*
 * Gives the wooden handguard model constant geometry and texture locations. Its animation file
 * comes from the stack in the scav's equipment slot for this animatable's slot. An occupied slot
 * resolves per stack through ScavGeoModel.resolveAnimationForStack, and an empty or absent slot
 * uses ScavGeoModel.resolveAnimation for the scav.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.inventory.equipment.EquipmentSlotData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public class ScavAKS74UWoodenHandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/aks74u_wooden_handguard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/aks74u_wooden_handguard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        EquipmentSlotData slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A null slot lookup and an empty slot both yield ItemStack.EMPTY, so only one emptiness
        // test is needed to choose between the two resolvers.
        ItemStack stack = slot == null || slot.isEmpty()
                ? ItemStack.EMPTY
                : slot.getItem().getItem().getStack();
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
