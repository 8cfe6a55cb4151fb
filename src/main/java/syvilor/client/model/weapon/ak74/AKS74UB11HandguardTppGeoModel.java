/*
 * Player-layer model that draws the B-11 handguard overlay from its own geometry and texture. Its
 * animation comes from the player AKM animation location as mapped by
 * WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

public class AKS74UB11HandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/b11.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b11.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The wooden handguard overlay passes the same base location, so both handguard overlays
        // resolve their animation from one source.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
