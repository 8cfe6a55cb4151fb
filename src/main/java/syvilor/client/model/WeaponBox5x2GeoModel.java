/*
 * GeckoLib model for the 5x2 weapon box block entity. Its geometry, texture and animation paths
 * are constants and do not vary per instance.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox5x2BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WeaponBox5x2GeoModel extends GeoModel<WeaponBox5x2BlockEntity> {

    @Override
    public ResourceLocation getModelResource(WeaponBox5x2BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_5x2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox5x2BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_5x2.png");
    }

    /**
     * The box has its own geometry and texture but reuses the common paca.animation.json, so
     * changes to that file affect every container that shares it.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox5x2BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
