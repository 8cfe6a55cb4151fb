/*
 * GeckoLib model for the 4x4 weapon box block entity. Each lookup returns a fixed path in the
 * syvilor namespace, whichever instance is passed in.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox4x4BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WeaponBox4x4GeoModel extends GeoModel<WeaponBox4x4BlockEntity> {

    @Override
    public ResourceLocation getModelResource(WeaponBox4x4BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_4x4.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox4x4BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_4x4.png");
    }

    /**
     * Only the geometry and texture are specific to this box. The animation is the shared
     * paca.animation.json, so editing it changes the other containers too.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox4x4BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
