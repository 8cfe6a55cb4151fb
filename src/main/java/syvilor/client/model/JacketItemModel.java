package syvilor.client.model;

import syvilor.items.JacketItem;

import net.minecraft.resources.ResourceLocation;

/**
 * GeckoLib item model for the Paca Jacket. Uses the Paca animation controller
 * just like the PC, Med Case, and Med Bag.
 * Texture: syvilor/textures/block/jacket.png
 */
public class JacketItemModel extends FrozenGuiGeoModel<JacketItem> {
    @Override
    public ResourceLocation getModelResource(JacketItem animatable) {
        // The geometry sits under geo/loot while the texture sits under textures/block; each path
        // is resolved separately.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/jacket.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(JacketItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/jacket.png");
    }

    @Override
    public ResourceLocation getAnimationResource(JacketItem animatable) {
        // The PC, Med Case and Med Bag models load this same file, so editing or renaming it
        // changes all of them.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
