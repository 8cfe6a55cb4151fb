/*
 * Player-layer model that draws the wooden AKS-74U handguard overlay from its own geometry and
 * texture. Its animation comes from the player AKM animation location as mapped by
 * WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

public class AKS74UWoodenHandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/aks74u_wooden_handguard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/aks74u_wooden_handguard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The B-11 handguard overlay passes the same base location, so both handguard overlays
        // resolve their animation from one source and should stay in step.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
