/*
 * GeckoLib model for the supply crate block entity. Its geometry, texture and animation paths are
 * fixed and do not depend on the instance being rendered.
 */
package syvilor.client.model;

import syvilor.blocks.entity.SupplyCrateBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SupplyCrateGeoModel extends GeoModel<SupplyCrateBlockEntity> {

    @Override
    public ResourceLocation getModelResource(SupplyCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/supply_crate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SupplyCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/supply_crate.png");
    }

    /**
     * The crate borrows the shared paca.animation.json rather than having its own, so any edit to
     * that file also affects the other loot containers.
     */
    @Override
    public ResourceLocation getAnimationResource(SupplyCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
