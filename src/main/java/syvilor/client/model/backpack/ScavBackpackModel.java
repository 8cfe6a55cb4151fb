/*
 * Supplies the item-side model for ScavBackpackItem. It points at the same geometry and texture
 * files as ScavBackpackLayerGeoModel, so the worn and item renders share one mesh and skin.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.backpack.ScavBackpackItem;

import net.minecraft.resources.ResourceLocation;

public class ScavBackpackModel extends FrozenGuiGeoModel<ScavBackpackItem> {

    @Override
    public ResourceLocation getModelResource(ScavBackpackItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/scavbackpack.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavBackpackItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scavbackpack.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavBackpackItem animatable) {
        // Unlike the layer model, this animation path is fixed rather than resolved for each
        // animatable passed in.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scavbackpack.animation.json");
    }
}
