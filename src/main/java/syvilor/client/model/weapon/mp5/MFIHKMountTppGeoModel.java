/*
 * Supplies the third-person GeckoLib resources for the mfi_hk mount drawn on the player layer. The
 * geo model and texture are fixed locations under the syvilor namespace, and the animation
 * location comes from WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

public class MFIHKMountTppGeoModel extends PlayerLayerGeoModel {

    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable anim) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/mount/mfi_hk.geo.json");
    }
    @Override public ResourceLocation getTextureResource(PlayerStanceAnimatable anim) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfi_hk.png");
    }
    @Override public ResourceLocation getAnimationResource(PlayerStanceAnimatable anim) {
        // The lookup starts from the same player_mp5 animation file that MP5HeldGeoModel returns
        // for the held MP5, and whatever resolve maps it to is used as given.
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json"));
    }
}
