/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the jacket block entity. Each
 * getter ignores its argument, so every jacket renders from identical assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.JacketBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class JacketGeoModel extends GeoModel<JacketBlockEntity> {

    @Override
    public ResourceLocation getModelResource(JacketBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/jacket.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(JacketBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/jacket.png");
    }

    @Override
    public ResourceLocation getAnimationResource(JacketBlockEntity animatable) {
        // Same animation file as the barrel, cabinet and ground cache models.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
