/*
 * Supplies fixed resource locations, all in the syvilor namespace, for the third-person held MP133
 * rig, typed on the player stance animatable that PlayerLayerGeoModel uses.
 */
package syvilor.client.model.weapon.mp133;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Handheld third-person rig: {@code geo/weapon/mp133.geo.json} + {@code player_mp133.animation.json}.
 */
public class MP133HeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mp133.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // This is the same mp133.png the icon model uses, so the held rig and the icon share one
        // texture.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp133.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp133.animation.json");
    }
}
