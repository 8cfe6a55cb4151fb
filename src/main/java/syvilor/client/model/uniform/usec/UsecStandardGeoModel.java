/*
 * Gives the standard USEC uniform layer fixed geometry and texture paths in the syvilor namespace.
 * The animation comes from the parent's shared layer logic, so the uniform follows the player's
 * current stance.
 */
package syvilor.client.model.uniform.usec;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Standard issue USEC uniform model.
 */
public class UsecStandardGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The animatable is ignored, so every wearer gets this one geometry file.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/uniform/usec/usecstandard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/uniform/usec/usecstandard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the parent's stance-based choice instead of a fixed file, so the uniform poses with
        // the body layer.
        return resolveLayerAnimation(animatable);
    }
}
