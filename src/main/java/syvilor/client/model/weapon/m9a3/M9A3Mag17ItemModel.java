/*
 * Gives the magazine item its geometry and the texture file that the M9A3 pistol also uses, and
 * returns the same files for every instance.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.items.firearm.M9A3Mag17Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Item model for the 17-round M9A3 magazine; it has no animations. */
public class M9A3Mag17ItemModel extends GeoModel<M9A3Mag17Item> {
    @Override
    public ResourceLocation getModelResource(M9A3Mag17Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/m9a3mag17.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Mag17Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3Mag17Item animatable) { return null; }
}
