/*
 * Points the third-person player layer at the AK74 held geometry, the shared AK74 texture and the
 * player AKM animation file. The animatable argument is ignored, so every stance uses these same
 * three resources.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class AK74HeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/ak74.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json");
    }
}
