/*
 * Gives the XPS3-2 sight item its geometry and texture. XPS32OnMountModel binds the same item type
 * and returns these exact two files as well.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.EOTechXPS32Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class EOTechXPS32Model extends GeoModel<EOTechXPS32Item> {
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
        // Returns null, so the sight declares no animation file.
        return null;
    }
}
