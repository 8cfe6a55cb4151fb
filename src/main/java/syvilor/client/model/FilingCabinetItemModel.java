/*
 * Points the filing cabinet item at the same drawer geometry, texture and animation as
 * FilingCabinetGeoModel, so the item and the placed block look alike. It extends FrozenGuiGeoModel
 * rather than GeoModel.
 */
package syvilor.client.model;

import syvilor.items.FilingCabinetItem;

import net.minecraft.resources.ResourceLocation;

public class FilingCabinetItemModel extends FrozenGuiGeoModel<FilingCabinetItem> {
    @Override
    public ResourceLocation getModelResource(FilingCabinetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/drawer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FilingCabinetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/drawer.png");
    }

    /**
     * Keep these paths matched with FilingCabinetGeoModel, or the item and the block will diverge.
     */
    @Override
    public ResourceLocation getAnimationResource(FilingCabinetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
