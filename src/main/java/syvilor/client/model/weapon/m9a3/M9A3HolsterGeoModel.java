/*
 * Supplies the holstered M9A3's geometry and texture and takes its animation file from the body's
 * current choice, so the holster's bones move with the player's body.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person M9A3 sitting in the holster, drawn as a player layer while another weapon (or
 * nothing) is in hand. Same holster geometry the player corpse uses. It plays whatever file the
 * body plays, so the holster stays on the hip through every stance and weapon animation.
 * Glock17HolsterGeoModel swaps the resource paths.
 */
public class M9A3HolsterGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/m9a3_holster.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Shares the same texture file as M9A3HeldGeoModel.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Delegates to the base class so this layer's animation file always matches the body's,
        // through weapon and stance changes.
        return resolveLayerAnimation(animatable);
    }
}
