/*
 * Maps the LShZ lightweight helmet item to its geometry, texture and animation in the syvilor
 * namespace. The geometry and texture are the same files its player layer model uses, and the
 * getters never read the item passed in.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.LshzLightweightHelmetItem;

import net.minecraft.resources.ResourceLocation;

public class LshzLightweightHelmetModel extends FrozenGuiGeoModel<LshzLightweightHelmetItem> {
    @Override
    public ResourceLocation getModelResource(LshzLightweightHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/lshz_lightweight_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LshzLightweightHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/lshz_lightweight_helmet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(LshzLightweightHelmetItem animatable) {
        // The animation is the untar file rather than a helmet-specific one.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
