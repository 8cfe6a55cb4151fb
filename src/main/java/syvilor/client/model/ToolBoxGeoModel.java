/*
 * GeckoLib model for the tool box block entity. It returns constant geometry, texture and
 * animation paths in the syvilor namespace for every instance.
 */
package syvilor.client.model;

import syvilor.blocks.entity.ToolBoxBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ToolBoxGeoModel extends GeoModel<ToolBoxBlockEntity> {

    @Override
    public ResourceLocation getModelResource(ToolBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/tool_box.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ToolBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/tool_box.png");
    }

    /**
     * The tool box reuses the shared paca.animation.json, so its animation changes whenever that
     * common file changes.
     */
    @Override
    public ResourceLocation getAnimationResource(ToolBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
