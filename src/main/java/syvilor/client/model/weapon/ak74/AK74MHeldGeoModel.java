/*
 * Reuses AK74HeldGeoModel for the third-person held AK-74M and replaces only its geometry and
 * texture. Animation and every other behaviour come unchanged from the parent.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class AK74MHeldGeoModel extends AK74HeldGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/ak74m.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m.png");
    }
}
