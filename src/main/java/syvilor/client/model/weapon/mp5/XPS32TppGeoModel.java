/*
 * Supplies the third-person geometry, texture and animation for one sight attachment drawn on the
 * player layer. The model and texture are fixed locations in the syvilor namespace. The animation
 * is the MP5 player animation file passed through WeaponOverlayAnimation.resolve, so the sight
 * uses whatever location that method returns for the file.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person model for the XPS3-2 sight, animated with the MP5 player
 * animation resolved through {@link WeaponOverlayAnimation}.
 */
public class XPS32TppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/scopes/xps3_2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json")
        );
    }
}
