/*
 * Supplies fixed geometry, texture and animation locations in the "syvilor" namespace for the
 * MsaAchTc2002MichHelmetItem on top of FrozenGuiGeoModel. None of the three getters reads its
 * animatable argument, so every item instance resolves to the same files.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.MsaAchTc2002MichHelmetItem;

import net.minecraft.resources.ResourceLocation;

public class MsaAchTc2002MichHelmetModel extends FrozenGuiGeoModel<MsaAchTc2002MichHelmetItem> {
    @Override
    public ResourceLocation getModelResource(MsaAchTc2002MichHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/tc2002.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MsaAchTc2002MichHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tc2002.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MsaAchTc2002MichHelmetItem animatable) {
        // The untar animation file is shared with several other headwear item models in this
        // package.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
