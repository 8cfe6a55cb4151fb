/*
 * Points the held-weapon player model at the Glock 17 geometry, texture and animation files and
 * keeps all other behaviour of M9A3HeldGeoModel. Each getter ignores the animatable and returns a
 * fixed location in the syvilor namespace.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Glock 17 held-gun model built on {@link M9A3HeldGeoModel}.
 */
public class Glock17HeldGeoModel extends M9A3HeldGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/glock17.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // This is the player-stance animation file, also used by the holster and slide-overlay
        // models, not the weapon's own glock17 animation.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_glock17.animation.json");
    }
}
