/*
 * Gives the hexgrid plate carrier item fixed geometry, texture and animation locations. Each call
 * builds a location from constants, so every instance resolves to the same files regardless of the
 * animatable.
 */
package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.HexgridPlateCarrierItem;

import net.minecraft.resources.ResourceLocation;

public class HexgridPlateCarrierModel
        extends FrozenGuiGeoModel<HexgridPlateCarrierItem> {
    @Override
    public ResourceLocation getModelResource(HexgridPlateCarrierItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/hgrid.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HexgridPlateCarrierItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/hgrid.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HexgridPlateCarrierItem animatable) {
        // Reuses the paca animation file, as the other item models in this package do.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
