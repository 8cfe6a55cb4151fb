/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the filing cabinet block
 * entity. Each getter ignores its argument, so every cabinet renders from the same drawer assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.FilingCabinetBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FilingCabinetGeoModel extends GeoModel<FilingCabinetBlockEntity> {

    @Override
    public ResourceLocation getModelResource(FilingCabinetBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/drawer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FilingCabinetBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/drawer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FilingCabinetBlockEntity animatable) {
        // Shares the animation file used by the barrel, ground cache and jacket models.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
