/*
 * Gives GeckoLib the geometry, texture and animation files for the med bag block entity, all in
 * the syvilor namespace. The geometry and texture paths match MedBagItemModel's, and every
 * instance gets the same three files because the animatable argument is never read.
 */
package syvilor.client.model;

import syvilor.blocks.entity.MedBagBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MedBagGeoModel extends GeoModel<MedBagBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MedBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/medbag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MedBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/medbag.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MedBagBlockEntity animatable) {
        // The same paca animation file is loaded by the PC, med case and jacket models.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
