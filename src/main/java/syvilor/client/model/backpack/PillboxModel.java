/*
 * Supplies the item-side model for PillboxItem. It points at the same geometry and texture files
 * as PillboxLayerGeoModel, so both renders share one mesh and skin.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.backpack.PillboxItem;

import net.minecraft.resources.ResourceLocation;

public class PillboxModel extends FrozenGuiGeoModel<PillboxItem> {

    @Override
    public ResourceLocation getModelResource(PillboxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/pillbox.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PillboxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/pillbox.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PillboxItem animatable) {
        // Unlike the layer model, this animation path is fixed rather than resolved for each
        // animatable.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/pillbox.animation.json");
    }
}
