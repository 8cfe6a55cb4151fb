/*
 * Supplies the worn Zhuk-3 layer with the geometry and texture used by BNTIZhuk3Model, then lets
 * resolveLayerAnimation pick the animation from the animatable passed in.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class BNTIZhuk3LayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The geometry is read from the rigs folder rather than the armor folder, so moving the
        // file means updating this path and the item model together.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/zhuk3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/zhuk_3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) { return resolveLayerAnimation(animatable); }
}
