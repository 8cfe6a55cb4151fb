/*
 * Supplies the item-side model for PilgrimItem. It points at the same geometry and texture files
 * as PilgrimLayerGeoModel, so both renders share one mesh and skin.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.backpack.PilgrimItem;

import net.minecraft.resources.ResourceLocation;

public class PilgrimModel extends FrozenGuiGeoModel<PilgrimItem> {

    @Override
    public ResourceLocation getModelResource(PilgrimItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/pilgrim.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PilgrimItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/pilgrim.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PilgrimItem animatable) {
        // Unlike the layer model, this animation path is fixed rather than resolved for each
        // animatable.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/pilgrim.animation.json");
    }
}
