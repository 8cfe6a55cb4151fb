/*
 * Supplies the med bag item's GeckoLib resources. The geometry, texture and paca animation paths
 * are the same as in MedBagGeoModel, so a change to one file path must be made in both classes to
 * keep the item and the placed block looking alike.
 */
package syvilor.client.model;

import syvilor.items.MedBagItem;

import net.minecraft.resources.ResourceLocation;

public class MedBagItemModel extends FrozenGuiGeoModel<MedBagItem> {
    @Override
    public ResourceLocation getModelResource(MedBagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/medbag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MedBagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/medbag.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MedBagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
