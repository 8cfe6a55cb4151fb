/*
 * Points the Razor earpiece item at its geometry and texture files in the syvilor namespace. None
 * of the three getters reads the item passed in, so all Razor items share one set of assets.
 */
package syvilor.client.model.earpieces;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.earpiece.RazorItem;

import net.minecraft.resources.ResourceLocation;

public class RazorModel extends FrozenGuiGeoModel<RazorItem> {
    @Override
    public ResourceLocation getModelResource(RazorItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/earpieces/razor.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RazorItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/razor.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RazorItem animatable) {
        // The animation is the ComTac2 file, not a Razor-specific one.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/comtac2.animation.json");
    }
}
