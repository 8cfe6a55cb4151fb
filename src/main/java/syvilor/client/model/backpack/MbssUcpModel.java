/*
 * Supplies the item-side model for MbssUcpItem, with fixed syvilor paths for geometry, texture and
 * animation.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.backpack.MbssUcpItem;

import net.minecraft.resources.ResourceLocation;

public class MbssUcpModel extends FrozenGuiGeoModel<MbssUcpItem> {

    @Override
    public ResourceLocation getModelResource(MbssUcpItem animatable) {
        // This geometry path matches MbssUcpLayerGeoModel. Changing only one of them makes the
        // item and worn renders use different meshes.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/mbss_ucp.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MbssUcpItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mbss_ucp.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MbssUcpItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/berkut.animation.json");
    }
}
