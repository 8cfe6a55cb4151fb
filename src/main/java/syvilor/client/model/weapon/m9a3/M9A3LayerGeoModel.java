/*
 * Points the M9A3 player-layer model at its geometry, texture and animation files, and gives the
 * same files for every animatable. The texture and animation paths match the M9A3 item model, but
 * the geometry path is geo/weapon rather than geo/weapon/gun.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class M9A3LayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/m9a3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json");
    }
}
