/*
 * Supplies the item-side model for BerkutItem. It points at the same geometry and texture files as
 * BerkutLayerGeoModel, so the worn and item renders share one mesh and skin.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.backpack.BerkutItem;

import net.minecraft.resources.ResourceLocation;

public class BerkutModel extends FrozenGuiGeoModel<BerkutItem> {

    @Override
    public ResourceLocation getModelResource(BerkutItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/berkut.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BerkutItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/berkut.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BerkutItem animatable) {
        // Unlike the layer model, this animation path is fixed rather than resolved for each
        // animatable.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/berkut.animation.json");
    }
}
