/*
 * Maps the Uley armored rig item to its geometry, texture and animation files, built on
 * FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.UleyArmoredRigItem;

import net.minecraft.resources.ResourceLocation;

public class UleyArmoredRigModel extends FrozenGuiGeoModel<UleyArmoredRigItem> {

    @Override
    public ResourceLocation getModelResource(UleyArmoredRigItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/6b5_15_uley.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UleyArmoredRigItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6b5_15_uley.png");
    }

    /**
     * Reuses the commando animation JSON rather than one named after 6b5_15_uley, so the item's
     * animation changes whenever that shared commando file is edited.
     */
    @Override
    public ResourceLocation getAnimationResource(UleyArmoredRigItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/commando.animation.json");
    }

}
