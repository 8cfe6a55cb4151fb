/*
 * GeckoLib model for the wooden crate block entity. It returns fixed geometry, texture and
 * animation paths in the syvilor namespace for every instance.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WoodenCrateBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WoodenCrateGeoModel extends GeoModel<WoodenCrateBlockEntity> {

    @Override
    public ResourceLocation getModelResource(WoodenCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/wooden_crate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/wooden_crate.png");
    }

    /**
     * Unlike most containers here, the wooden crate has its own animation file, so editing it
     * affects only the crate's block and item models.
     */
    @Override
    public ResourceLocation getAnimationResource(WoodenCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/wooden_crate.animation.json");
    }
}
