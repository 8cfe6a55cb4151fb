/*
 * GeckoLib model for the 5x5 weapon box block entity. It returns fixed geometry, texture and
 * animation paths in the syvilor namespace, ignoring the instance.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox5x5BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WeaponBox5x5GeoModel extends GeoModel<WeaponBox5x5BlockEntity> {

    @Override
    public ResourceLocation getModelResource(WeaponBox5x5BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_5x5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox5x5BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_5x5.png");
    }

    /**
     * The animation is the shared paca.animation.json, not a file for this box. Editing that file
     * alters the other container models that use it as well.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox5x5BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
