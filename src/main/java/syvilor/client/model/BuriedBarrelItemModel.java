/*
 * Points the buried barrel item at the same geometry, texture and animation locations as
 * BuriedBarrelGeoModel, so the item and the placed block draw from one set of assets. It extends
 * FrozenGuiGeoModel rather than GeoModel.
 */
package syvilor.client.model;

import syvilor.items.BuriedBarrelItem;

import net.minecraft.resources.ResourceLocation;

public class BuriedBarrelItemModel extends FrozenGuiGeoModel<BuriedBarrelItem> {
    @Override
    public ResourceLocation getModelResource(BuriedBarrelItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/buried_barrel.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BuriedBarrelItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/buried_barrel.png");
    }

    /**
     * Keep these three paths in step with BuriedBarrelGeoModel, or the item and the block will
     * look different.
     */
    @Override
    public ResourceLocation getAnimationResource(BuriedBarrelItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
