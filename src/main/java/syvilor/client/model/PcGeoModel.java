/*
 * Gives GeckoLib the geometry, texture and animation files for the PC block entity under the
 * syvilor namespace. The animatable argument is unused, so all PCs render from the same files, and
 * PcItemModel points to the same geometry and texture.
 */
package syvilor.client.model;

import syvilor.blocks.entity.PcBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PcGeoModel extends GeoModel<PcBlockEntity> {
    @Override
    public ResourceLocation getModelResource(PcBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/pc.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PcBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/pc.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PcBlockEntity animatable) {
        // The animation is the same paca file used by the med case, med bag and jacket models.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
