/*
 * Supplies the item-side model for SixSh118Item, with fixed syvilor paths for geometry, texture
 * and animation.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.backpack.SixSh118Item;

import net.minecraft.resources.ResourceLocation;

public class SixSh118Model extends FrozenGuiGeoModel<SixSh118Item> {

    @Override
    public ResourceLocation getModelResource(SixSh118Item animatable) {
        // This geometry path matches SixSh118LayerGeoModel. Changing only one of them makes the
        // item and worn renders use different meshes.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/6sh118.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SixSh118Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6sh118.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SixSh118Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/pilgrim.animation.json");
    }
}
