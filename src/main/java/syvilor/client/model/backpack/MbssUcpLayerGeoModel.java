/*
 * Supplies the worn, player-layer model for the MBSS UCP backpack. Geometry and texture come from
 * fixed syvilor paths, and the animation is chosen for each wearer by the inherited
 * resolveLayerAnimation helper.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class MbssUcpLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/mbss_ucp.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mbss_ucp.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The animation file is not fixed here; it varies with the animatable passed in.
        return resolveLayerAnimation(animatable);
    }
}
