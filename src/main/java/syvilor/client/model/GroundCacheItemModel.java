/*
 * Points the ground cache item at the same geometry, texture and animation as GroundCacheGeoModel,
 * so the item matches the placed block. It extends FrozenGuiGeoModel rather than GeoModel.
 */
package syvilor.client.model;

import syvilor.items.GroundCacheItem;

import net.minecraft.resources.ResourceLocation;

public class GroundCacheItemModel extends FrozenGuiGeoModel<GroundCacheItem> {
    @Override
    public ResourceLocation getModelResource(GroundCacheItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/ground_cache.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GroundCacheItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/ground_cache.png");
    }

    /**
     * Keep these paths matched with GroundCacheGeoModel, or the item and the block will diverge.
     */
    @Override
    public ResourceLocation getAnimationResource(GroundCacheItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
