/*
 * Gives FrozenGuiGeoModel constant geometry, texture and animation locations for the
 * UntarHelmetItem. UntarHelmetLayerGeoModel loads the same geometry and texture, and none of the
 * getters uses its animatable.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.UntarHelmetItem;

import net.minecraft.resources.ResourceLocation;

public class UntarHelmetModel extends FrozenGuiGeoModel<UntarHelmetItem> {
    @Override
    public ResourceLocation getModelResource(UntarHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/untar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UntarHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/untar.png");
    }

    @Override
    public ResourceLocation getAnimationResource(UntarHelmetItem animatable) {
        // Several other headwear item models in this package point at this same animation file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
