/*
 * Item-form model for the tool box, built on FrozenGuiGeoModel. It mirrors ToolBoxGeoModel's three
 * resource paths so the item and the block look alike.
 */
package syvilor.client.model;

import syvilor.items.ToolBoxItem;

import net.minecraft.resources.ResourceLocation;

public class ToolBoxItemModel extends FrozenGuiGeoModel<ToolBoxItem> {

    @Override
    public ResourceLocation getModelResource(ToolBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/tool_box.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ToolBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/tool_box.png");
    }

    /**
     * Kept the same as the block model's animation path; both point at the shared paca file.
     */
    @Override
    public ResourceLocation getAnimationResource(ToolBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
