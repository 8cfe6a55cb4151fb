package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * IOTV Gen 4 layer — third-person model worn on the player.
 *
 * Uses {@link #resolveLayerAnimation} so the animation follows the wearer.
 */
public class IOTVGen4LayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // Same gen4_assault geometry as IOTVGen4Model. Both classes must change together if the
        // asset is renamed.
        return ResourceLocation.fromNamespaceAndPath(
            "syvilor", "geo/armor/gen4_assault.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The texture shares the gen4_assault base name with the geometry, but lives under
        // textures/model.
        return ResourceLocation.fromNamespaceAndPath(
            "syvilor", "textures/model/gen4_assault.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Unlike IOTVGen4Model, there is no fixed animation path here.
        return resolveLayerAnimation(animatable);
    }
}
