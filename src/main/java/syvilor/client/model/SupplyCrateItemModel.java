/*
 * Item-form model for the supply crate, built on FrozenGuiGeoModel. It returns the same geometry,
 * texture and animation as SupplyCrateGeoModel.
 */
package syvilor.client.model;

import syvilor.items.SupplyCrateItem;

import net.minecraft.resources.ResourceLocation;

public class SupplyCrateItemModel extends FrozenGuiGeoModel<SupplyCrateItem> {

    @Override
    public ResourceLocation getModelResource(SupplyCrateItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/supply_crate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SupplyCrateItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/supply_crate.png");
    }

    /**
     * This must match the block model's animation. Changing only one of the two would make the
     * item and the placed crate animate differently.
     */
    @Override
    public ResourceLocation getAnimationResource(SupplyCrateItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
