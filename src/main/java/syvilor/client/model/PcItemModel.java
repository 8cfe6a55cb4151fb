/*
 * Supplies the PC item's GeckoLib resources. The geometry, texture and animation paths duplicate
 * PcGeoModel's, so both classes must change together to keep the item and block alike.
 */
package syvilor.client.model;

import syvilor.items.PcItem;

import net.minecraft.resources.ResourceLocation;

public class PcItemModel extends FrozenGuiGeoModel<PcItem> {
    @Override
    public ResourceLocation getModelResource(PcItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/pc.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PcItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/pc.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PcItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
