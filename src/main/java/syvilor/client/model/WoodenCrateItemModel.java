/*
 * Item-form model for the wooden crate, built on FrozenGuiGeoModel. It returns the same three
 * files as WoodenCrateGeoModel so item and block look the same.
 */
package syvilor.client.model;

import syvilor.items.WoodenCrateItem;

import net.minecraft.resources.ResourceLocation;

public class WoodenCrateItemModel extends FrozenGuiGeoModel<WoodenCrateItem> {

    @Override
    public ResourceLocation getModelResource(WoodenCrateItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/wooden_crate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenCrateItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/wooden_crate.png");
    }

    /**
     * This points at the crate's own animation file, matching the block model rather than the
     * shared paca file.
     */
    @Override
    public ResourceLocation getAnimationResource(WoodenCrateItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/wooden_crate.animation.json");
    }
}
