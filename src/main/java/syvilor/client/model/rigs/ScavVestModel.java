/*
 * Maps the scav vest item to its geometry, texture and animation files, built on
 * FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.ScavVestItem;

import net.minecraft.resources.ResourceLocation;

public class ScavVestModel extends FrozenGuiGeoModel<ScavVestItem> {

    @Override
    public ResourceLocation getModelResource(ScavVestItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/scav_vest.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavVestItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav_vest.png");
    }

    /**
     * Shares the commando animation JSON instead of a vest-specific file, so changes to that file
     * also reach this item and the other rigs that point at it.
     */
    @Override
    public ResourceLocation getAnimationResource(ScavVestItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/commando.animation.json");
    }

}
