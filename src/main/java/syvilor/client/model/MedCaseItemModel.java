/*
 * Supplies the med case item's GeckoLib geometry, texture and animation resources. The paths
 * duplicate MedCaseGeoModel's, so editing one without the other makes the item and the placed
 * block differ.
 */
package syvilor.client.model;

import syvilor.items.MedCaseItem;

import net.minecraft.resources.ResourceLocation;

public class MedCaseItemModel extends FrozenGuiGeoModel<MedCaseItem> {
    @Override
    public ResourceLocation getModelResource(MedCaseItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/medcase.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MedCaseItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/medcase.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MedCaseItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
