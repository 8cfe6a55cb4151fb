/*
 * Gives the standard BEAR uniform layer fixed geometry and texture paths in the syvilor namespace.
 * The animation is left to the parent's shared layer logic, so the uniform moves with the player's
 * stance like the other layers built on it.
 */
package syvilor.client.model.uniform.bear;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Standard issue BEAR uniform model.
 */
public class BearStandardGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // Returns the same geometry for every player, because the animatable is not inspected.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/uniform/bear/bearstandard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/uniform/bear/bearstandard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Delegating here keeps the uniform's bones posed by the same stance animation as the body
        // it covers.
        return resolveLayerAnimation(animatable);
    }
}
