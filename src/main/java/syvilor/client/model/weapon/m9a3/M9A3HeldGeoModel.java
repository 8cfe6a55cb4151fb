/*
 * Points the shared player layer model at the M9A3's hand-held geometry, texture and player
 * animation file, one fixed path per getter.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person M9A3 held in the hand, drawn as a player layer. It plays the player_m9a3 file, the
 * one the body plays while an M9A3 is held, so the gun stays in the hand. Glock17HeldGeoModel
 * swaps only the resource paths.
 */
public class M9A3HeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The tpp_gun geometry is separate from the holster geometry used by M9A3HolsterGeoModel.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/m9a3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Returned whatever the animatable holds, unlike the holster model, which asks
        // resolveLayerAnimation.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_m9a3.animation.json");
    }
}
