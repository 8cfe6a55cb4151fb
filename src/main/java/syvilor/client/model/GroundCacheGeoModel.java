/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the ground cache block
 * entity. Each getter ignores its argument, so every ground cache renders from identical assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.GroundCacheBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GroundCacheGeoModel extends GeoModel<GroundCacheBlockEntity> {

    @Override
    public ResourceLocation getModelResource(GroundCacheBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/ground_cache.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GroundCacheBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/ground_cache.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GroundCacheBlockEntity animatable) {
        // Same animation file as the barrel, cabinet and jacket models.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
