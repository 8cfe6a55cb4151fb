/*
 * Gives GeckoLib the geometry, texture and animation locations for the buried barrel block entity.
 * Each getter ignores its argument and builds the same syvilor-namespace location on every call,
 * so every barrel renders from identical assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.BuriedBarrelBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BuriedBarrelGeoModel extends GeoModel<BuriedBarrelBlockEntity> {

    @Override
    public ResourceLocation getModelResource(BuriedBarrelBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/buried_barrel.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BuriedBarrelBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/buried_barrel.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BuriedBarrelBlockEntity animatable) {
        // The filing cabinet, ground cache and jacket models load this same animation file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
