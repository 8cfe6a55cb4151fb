/*
 * Supplies resources for a Glock 17 slide piece drawn as an overlay on the third-person player
 * layer, with all other behaviour from PlayerLayerGeoModel. The geometry and texture are fixed
 * locations, while the animation location is passed through WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Glock 17 slide-overlay model for the third-person player layer.
 */
public class Glock17SlideTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // Loads only the separate slide geometry, not the full pistol used by the held and holster
        // models.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/receiver/gslide.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Starts from the same player animation file that the held and holster models return
        // directly, and resolve decides which location is actually returned.
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_glock17.animation.json"));
    }
}
