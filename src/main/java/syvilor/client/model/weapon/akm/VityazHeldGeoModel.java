/*
 * Supplies the Vityaz gun geometry from the tpp_gun folder for a player-layer model keyed on a
 * PlayerStanceAnimatable. It mirrors Saiga9HeldGeoModel except for the geometry file.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class VityazHeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/vityaz.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The Vityaz geometry is drawn with the saiga9 texture, so its UVs must match that sheet.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga9.png");
    }
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The same player AKM animation file as Saiga9HeldGeoModel, so clip changes there affect
        // both.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json");
    }
}
