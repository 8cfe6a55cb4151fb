/*
 * Reuses AK74HeldGeoModel for the third-person held AKS-74U and replaces only its geometry and
 * texture. Animation and every other behaviour come unchanged from the parent.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class AKS74UHeldGeoModel extends AK74HeldGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/aks74u.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/aks74u.png");
    }
}
