/*
 * Maps the umka rig item to its geometry, texture and animation files, built on FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.UmkaItem;

import net.minecraft.resources.ResourceLocation;

public class UmkaModel extends FrozenGuiGeoModel<UmkaItem> {

    @Override
    public ResourceLocation getModelResource(UmkaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/umka.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UmkaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/umka.png");
    }

    /**
     * Points at the shared commando animation JSON, while geometry and texture match
     * UmkaLayerGeoModel, so the item and the worn rig draw the same mesh.
     */
    @Override
    public ResourceLocation getAnimationResource(UmkaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/commando.animation.json");
    }

}
