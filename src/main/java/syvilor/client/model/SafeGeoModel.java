/*
 * GeckoLib model for the safe block entity. Each lookup returns a fixed path in the syvilor
 * namespace and ignores the animatable, so every safe renders with the same geometry, texture and
 * animation.
 */
package syvilor.client.model;

import syvilor.blocks.entity.SafeBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SafeGeoModel extends GeoModel<SafeBlockEntity> {

    @Override
    public ResourceLocation getModelResource(SafeBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/safe.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SafeBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/safe.png");
    }

    /**
     * The safe uses its own animation file, unlike most other loot containers here, which share
     * paca.animation.json.
     */
    @Override
    public ResourceLocation getAnimationResource(SafeBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/safe.animation.json");
    }
}
