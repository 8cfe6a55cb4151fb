/*
 * Supplies fixed resource locations for the Zsh1_2mHelmetBlackCoverItem to FrozenGuiGeoModel. Only
 * the texture sets it apart: the geometry file is the olive-drab one, and the getters ignore the
 * animatable.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetBlackCoverItem;

import net.minecraft.resources.ResourceLocation;

public class Zsh1_2mHelmetBlackCoverModel extends FrozenGuiGeoModel<Zsh1_2mHelmetBlackCoverItem> {
    @Override
    public ResourceLocation getModelResource(Zsh1_2mHelmetBlackCoverItem animatable) {
        // The same geometry backs the olive-drab item and both Zsh1_2m layer models; only the
        // texture differs.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Zsh1_2mHelmetBlackCoverItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/zsh_1_2m_helmet_black_cover.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Zsh1_2mHelmetBlackCoverItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
