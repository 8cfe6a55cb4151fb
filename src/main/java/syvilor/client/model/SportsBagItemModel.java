/*
 * Item-form model for the sports bag, built on FrozenGuiGeoModel. It uses the same three resource
 * files as SportsBagGeoModel, so the item matches the placed block.
 */
package syvilor.client.model;

import syvilor.items.SportsBagItem;

import net.minecraft.resources.ResourceLocation;

public class SportsBagItemModel extends FrozenGuiGeoModel<SportsBagItem> {

    @Override
    public ResourceLocation getModelResource(SportsBagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/sport_bag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SportsBagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/sport_bag.png");
    }

    /**
     * This file is shared with the block model and other containers, so keep it the same here.
     */
    @Override
    public ResourceLocation getAnimationResource(SportsBagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
