/*
 * Points the holster player model at the Glock 17 files and keeps the rest of
 * M9A3HolsterGeoModel's behaviour.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Glock 17 holster model built on {@link M9A3HolsterGeoModel}.
 */
public class Glock17HolsterGeoModel extends M9A3HolsterGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // These paths match the held model exactly, so any difference between holstered and held
        // rendering comes from the M9A3HolsterGeoModel logic this class inherits.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/glock17.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_glock17.animation.json");
    }
}
