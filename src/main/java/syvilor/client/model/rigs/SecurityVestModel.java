/*
 * Maps the security vest item to its geometry, texture and animation files, built on
 * FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.SecurityVestItem;

import net.minecraft.resources.ResourceLocation;

public class SecurityVestModel extends FrozenGuiGeoModel<SecurityVestItem> {

    @Override
    public ResourceLocation getModelResource(SecurityVestItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/security.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SecurityVestItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/security.png");
    }

    /**
     * Uses the commando animation JSON; the geometry and texture above are the same "security"
     * files SecurityVestLayerGeoModel loads, so the item and the worn vest draw one mesh and skin.
     */
    @Override
    public ResourceLocation getAnimationResource(SecurityVestItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/commando.animation.json");
    }

}
