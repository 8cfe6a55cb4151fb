/*
 * Gives GeckoLib the geometry, texture and animation files for the med case block entity, all
 * under the syvilor namespace. Each getter ignores its argument, so every med case shares one set
 * of files, and MedCaseItemModel points to the same geometry and texture.
 */
package syvilor.client.model;

import syvilor.blocks.entity.MedCaseBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MedCaseGeoModel extends GeoModel<MedCaseBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MedCaseBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/medcase.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MedCaseBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/medcase.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MedCaseBlockEntity animatable) {
        // This shared paca animation file must hold the animations the med case controller plays.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
