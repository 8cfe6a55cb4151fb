/*
 * Names the PACA armor's geometry and texture for the worn-player layer, matching PACAModel's
 * paths. The animation location comes from the inherited resolveLayerAnimation rather than from a
 * constant.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * PACA — third-person model worn on the player.
 *
 * Uses {@link #resolveLayerAnimation} so the animation follows the wearer.
 */
public class PACALayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath(
            "syvilor", "geo/armor/paca.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath(
            "syvilor", "textures/model/paca.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // PACAModel always returns animations/paca.animation.json, but this result is whatever
        // resolveLayerAnimation derives from the animatable passed in.
        return resolveLayerAnimation(animatable);
    }
}
