/*
 * Maps the black bearcap item to its geometry, texture and animation files in the syvilor
 * namespace. The geometry and texture match its player layer model, while the animation here is a
 * fixed file rather than a resolved one.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.BearcapBKItem;

import net.minecraft.resources.ResourceLocation;

public class BearcapBKModel extends FrozenGuiGeoModel<BearcapBKItem> {
    @Override
    public ResourceLocation getModelResource(BearcapBKItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/bearcapblk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BearcapBKItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/bearcapblk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BearcapBKItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/bearcapblk.animation.json");
    }
}
