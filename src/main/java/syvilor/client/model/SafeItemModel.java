/*
 * Item-form model for the safe, built on FrozenGuiGeoModel. It returns the same geometry, texture
 * and animation files as SafeGeoModel, so the item matches the placed block.
 */
package syvilor.client.model;

import syvilor.items.SafeItem;

import net.minecraft.resources.ResourceLocation;

public class SafeItemModel extends FrozenGuiGeoModel<SafeItem> {

    /**
     * These three paths must stay in step with SafeGeoModel, or the item and the placed safe will
     * look different.
     */
    @Override
    public ResourceLocation getModelResource(SafeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/safe.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SafeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/safe.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SafeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/safe.animation.json");
    }
}
