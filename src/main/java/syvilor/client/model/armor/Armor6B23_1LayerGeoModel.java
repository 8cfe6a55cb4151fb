/*
 * Names the resources for the 6B23-1 armor as drawn on a worn player. Geometry and texture are
 * fixed paths shared with Armor6B23_1Model, while the animation location is chosen per call by the
 * inherited resolveLayerAnimation from the given animatable.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class Armor6B23_1LayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/6b23_1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b6231.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) { return resolveLayerAnimation(animatable); }
}
