/*
 * GeckoLib model for the wooden toolbox block entity. Its geometry, texture and animation paths
 * are constants in the syvilor namespace and ignore the instance.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WoodenToolboxBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WoodenToolboxGeoModel extends GeoModel<WoodenToolboxBlockEntity> {

    @Override
    public ResourceLocation getModelResource(WoodenToolboxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/wooden_toolbox.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenToolboxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/wooden_toolbox.png");
    }

    /**
     * The wooden toolbox reuses the shared paca.animation.json, so any edit to that file also
     * changes the other container models that point at it.
     */
    @Override
    public ResourceLocation getAnimationResource(WoodenToolboxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
