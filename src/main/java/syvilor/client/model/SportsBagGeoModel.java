/*
 * GeckoLib model for the sports bag block entity. It returns fixed geometry, texture and animation
 * paths in the syvilor namespace whichever instance is rendered.
 */
package syvilor.client.model;

import syvilor.blocks.entity.SportsBagBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SportsBagGeoModel extends GeoModel<SportsBagBlockEntity> {

    @Override
    public ResourceLocation getModelResource(SportsBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/sport_bag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SportsBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/sport_bag.png");
    }

    /**
     * The animation file is not named after the bag. paca.animation.json is shared with several
     * other container models, so editing it changes all of them.
     */
    @Override
    public ResourceLocation getAnimationResource(SportsBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
