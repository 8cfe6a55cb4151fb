/*
 * Supplies the wooden toolbox item's renderer with fixed geometry, texture and animation locations
 * in the syvilor namespace. The animatable argument is never read, so every toolbox resolves to
 * the same three files.
 */
package syvilor.client.model;

import syvilor.items.WoodenToolboxItem;

import net.minecraft.resources.ResourceLocation;

public class WoodenToolboxItemModel
        extends FrozenGuiGeoModel<WoodenToolboxItem> {
    @Override
    public ResourceLocation getModelResource(WoodenToolboxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/wooden_toolbox.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenToolboxItem animatable) {
        // The texture comes from the block textures folder, not the model folder that the armor
        // items use.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/wooden_toolbox.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WoodenToolboxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
