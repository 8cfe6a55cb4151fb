/*
 * Supplies the worn, player-layer model for the SixSh118 backpack. Geometry and texture come from
 * the fixed 6sh118 paths, and the animation is chosen for each wearer by the inherited
 * resolveLayerAnimation helper.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class SixSh118LayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/6sh118.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6sh118.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The animation file is not fixed here; it depends on the animatable passed in.
        return resolveLayerAnimation(animatable);
    }
}
