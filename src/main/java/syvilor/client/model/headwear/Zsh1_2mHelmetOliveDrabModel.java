/*
 * Returns constant geometry, texture and animation locations for the Zsh1_2mHelmetOliveDrabItem
 * via FrozenGuiGeoModel. The geometry and texture match Zsh1_2mHelmetOliveDrabLayerGeoModel, and
 * the animatable is not read.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetOliveDrabItem;

import net.minecraft.resources.ResourceLocation;

public class Zsh1_2mHelmetOliveDrabModel extends FrozenGuiGeoModel<Zsh1_2mHelmetOliveDrabItem> {
    @Override
    public ResourceLocation getModelResource(Zsh1_2mHelmetOliveDrabItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Zsh1_2mHelmetOliveDrabItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/zsh_1_2m_helmet_olive_drab.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Zsh1_2mHelmetOliveDrabItem animatable) {
        // Shares the untar animation file with most of the other headwear item models in this
        // package.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
