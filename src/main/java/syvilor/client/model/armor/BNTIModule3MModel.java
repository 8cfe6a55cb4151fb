/*
 * Maps the BNTIModule3M item to its geometry, texture and animation files under the syvilor
 * namespace. Each getter returns a location built only from constants and never consults the
 * animatable.
 */
package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.BNTIModule3MItem;

import net.minecraft.resources.ResourceLocation;

public class BNTIModule3MModel
        extends FrozenGuiGeoModel<BNTIModule3MItem> {
    @Override
    public ResourceLocation getModelResource(BNTIModule3MItem animatable) {
        // The path may hold only lowercase letters, digits and / . _ -, or fromNamespaceAndPath
        // throws when this is called.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/bntimodule3m.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BNTIModule3MItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BNTIModule3MItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
