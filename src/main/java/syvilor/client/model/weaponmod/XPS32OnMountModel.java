/*
 * Returns exactly the geometry and texture that EOTechXPS32Model returns, for the same item type.
 * It is kept as a separate class, but none of its lookups differ.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.EOTechXPS32Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class XPS32OnMountModel extends GeoModel<EOTechXPS32Item> {
    @Override
    public ResourceLocation getModelResource(EOTechXPS32Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/scopes/xps3_2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(EOTechXPS32Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(EOTechXPS32Item animatable) {
        // Null for every call, matching EOTechXPS32Model.
        return null;
    }
}
