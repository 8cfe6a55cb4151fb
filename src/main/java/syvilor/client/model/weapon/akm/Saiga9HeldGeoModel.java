/*
 * Supplies the Saiga9 gun geometry from the tpp_gun folder for a player-layer model. Its resources
 * are keyed on a PlayerStanceAnimatable rather than on the gun item, and it uses the saiga9
 * texture.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class Saiga9HeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/saiga9.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/saiga9.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The player AKM animation file, also used by VityazHeldGeoModel, so both depend on the
        // clip names it holds.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json");
    }
}
