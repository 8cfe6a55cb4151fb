/*
 * Maps the ComTac2 earpiece item to its GeckoLib geometry, texture and animation files in the
 * syvilor namespace. Each getter ignores the item passed in and returns a fixed location, so every
 * instance renders from the same assets.
 */
package syvilor.client.model.earpieces;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.earpiece.ComTac2Item;

import net.minecraft.resources.ResourceLocation;

public class ComTac2Model extends FrozenGuiGeoModel<ComTac2Item> {
    @Override
    public ResourceLocation getModelResource(ComTac2Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/earpieces/comtac2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ComTac2Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/comtac2.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ComTac2Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/comtac2.animation.json");
    }
}
