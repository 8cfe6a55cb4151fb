/*
 * Maps the thunderbolt rig item to its geometry, texture and animation files, built on
 * FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.ThunderboltItem;

import net.minecraft.resources.ResourceLocation;

public class ThunderboltModel extends FrozenGuiGeoModel<ThunderboltItem> {

    @Override
    public ResourceLocation getModelResource(ThunderboltItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/thunderbolt.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ThunderboltItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/thunderbolt.png");
    }

    /**
     * Unlike most rig item models here, which share the commando animation JSON, this one names
     * its own thunderbolt animation file, so edits to the commando file leave this item untouched.
     */
    @Override
    public ResourceLocation getAnimationResource(ThunderboltItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/thunderbolt.animation.json");
    }

}
