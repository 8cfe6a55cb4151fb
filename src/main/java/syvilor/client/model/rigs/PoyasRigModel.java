/*
 * Maps the Poyas rig item to its geometry, texture and animation files, built on
 * FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.PoyasRigItem;

import net.minecraft.resources.ResourceLocation;

public class PoyasRigModel extends FrozenGuiGeoModel<PoyasRigItem> {

    @Override
    public ResourceLocation getModelResource(PoyasRigItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/poyas_rig.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PoyasRigItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/poyas_rig.png");
    }

    /**
     * Reuses the commando animation JSON, as several rig item models here do, while geometry and
     * texture match PoyasRigLayerGeoModel's paths for the worn layer.
     */
    @Override
    public ResourceLocation getAnimationResource(PoyasRigItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/commando.animation.json");
    }

}
