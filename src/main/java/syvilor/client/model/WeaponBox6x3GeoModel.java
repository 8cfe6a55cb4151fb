/*
 * GeckoLib model for the 6x3 weapon box block entity. Every lookup returns a constant path in the
 * syvilor namespace, regardless of which instance is rendered.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox6x3BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WeaponBox6x3GeoModel extends GeoModel<WeaponBox6x3BlockEntity> {

    @Override
    public ResourceLocation getModelResource(WeaponBox6x3BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_6x3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox6x3BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_6x3.png");
    }

    /**
     * Geometry and texture are specific to this box, but the animation is the common
     * paca.animation.json, so edits to it reach every container sharing it.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox6x3BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
