/*
 * Supplies the worn MFUntar layer with fixed geometry and texture paths identical to
 * MFUntarModel's. Animation is left to resolveLayerAnimation, the only getter here whose result is
 * derived from the animatable.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class MFUntarLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/mfun.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfun.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) { return resolveLayerAnimation(animatable); }
}
