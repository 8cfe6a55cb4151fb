/*
 * Reuses the M9A3 17-round magazine item model but swaps in the Glock 17 magazine geometry and
 * texture.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.items.firearm.M9A3Mag17Item;

import net.minecraft.resources.ResourceLocation;

public class Glock17Mag17ItemModel extends M9A3Mag17ItemModel {
    @Override
    public ResourceLocation getModelResource(M9A3Mag17Item animatable) {
        // The animation resource is not overridden, so M9A3Mag17ItemModel still chooses it.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/glock17mag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Mag17Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }
}
