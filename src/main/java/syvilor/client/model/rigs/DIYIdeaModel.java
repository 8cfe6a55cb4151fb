/*
 * Maps the DIY idea rig item to its geometry, its texture and an animation file, built on
 * FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.DIYIdeaItem;

import net.minecraft.resources.ResourceLocation;

public class DIYIdeaModel extends FrozenGuiGeoModel<DIYIdeaItem> {

    @Override
    public ResourceLocation getModelResource(DIYIdeaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/diy_idea.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DIYIdeaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/diy_idea.png");
    }

    /**
     * Points at the commando animation JSON rather than a DIY-specific file, and CommandoModel
     * uses that same file, so any edit to it also changes how this item animates.
     */
    @Override
    public ResourceLocation getAnimationResource(DIYIdeaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/commando.animation.json");
    }

}
