/*
 * Gives the worn BNTIModule3M layer its geometry and texture from fixed paths, identical to those
 * in BNTIModule3MModel. The animation choice goes to resolveLayerAnimation, which receives the
 * animatable that the fixed-path methods ignore.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class BNTIModule3MLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/bntimodule3m.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) { return resolveLayerAnimation(animatable); }
}
