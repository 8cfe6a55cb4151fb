/*
 * Supplies GeckoLib with the geometry and texture for the secure container alpha item, built on
 * FrozenGuiGeoModel, and names no animation file.
 */
package syvilor.client.model.pouch;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.pouch.SecureContainerAlphaItem;

import net.minecraft.resources.ResourceLocation;

public class SecureContainerAlphaModel extends FrozenGuiGeoModel<SecureContainerAlphaItem> {

    @Override
    public ResourceLocation getModelResource(SecureContainerAlphaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/pouch/alpha.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SecureContainerAlphaItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/pouch/alpha.png");
    }

    /**
     * Returns null rather than an animation path, so no animation JSON is tied to this item;
     * geometry and texture are the resources this model names.
     */
    @Override
    public ResourceLocation getAnimationResource(SecureContainerAlphaItem object) {
        return null;
    }

}
