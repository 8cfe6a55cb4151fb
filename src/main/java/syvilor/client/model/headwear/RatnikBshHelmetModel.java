/*
 * Maps the RatnikBshHelmetItem to constant resource locations for FrozenGuiGeoModel. The geometry
 * and texture match the ones the matching player layer model loads, and the animatable argument is
 * never read.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.RatnikBshHelmetItem;

import net.minecraft.resources.ResourceLocation;

public class RatnikBshHelmetModel extends FrozenGuiGeoModel<RatnikBshHelmetItem> {
    @Override
    public ResourceLocation getModelResource(RatnikBshHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/6b47.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RatnikBshHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6b47.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RatnikBshHelmetItem animatable) {
        // The untar animation file is reused here rather than a 6b47-specific one.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
