/*
 * Points the third-person player-layer model for the 6kh5 at its geometry, texture and animation
 * files, and gives the same files for every animatable. It reads the player_6kh5 animation file,
 * not the weapon animation file that the icon model uses.
 */
package syvilor.client.model.weapon.melee;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** TPP held-item geo model for the 6kh5. */
public class SixKh5HeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/6kh5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6kh5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_6kh5.animation.json");
    }
}
