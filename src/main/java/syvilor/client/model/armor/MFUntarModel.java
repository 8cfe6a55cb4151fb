/*
 * Maps the MFUntar item to constant geometry, texture and animation locations in the syvilor
 * namespace and never reads the animatable. The first two match MFUntarLayerGeoModel.
 */
package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.MFUntarItem;

import net.minecraft.resources.ResourceLocation;

public class MFUntarModel
        extends FrozenGuiGeoModel<MFUntarItem> {
    @Override
    public ResourceLocation getModelResource(MFUntarItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/mfun.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MFUntarItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfun.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MFUntarItem animatable) {
        // This is the shared paca animation, the same file every item model in this package
        // returns.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
