/*
 * Supplies the worn, player-layer model for the scav backpack. Geometry and texture come from
 * fixed syvilor paths, and the animation is chosen for each wearer by the inherited
 * resolveLayerAnimation helper.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class ScavBackpackLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/scavbackpack.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scavbackpack.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The animation file is not fixed here; it depends on the animatable passed in.
        return resolveLayerAnimation(animatable);
    }
}
