/*
 * Resolves the PACA item to fixed geometry, texture and animation files under syvilor. The
 * animation file named after PACA is the one every item model in this package returns.
 */
package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.PACAItem;

import net.minecraft.resources.ResourceLocation;

public class PACAModel
        extends FrozenGuiGeoModel<PACAItem> {
    @Override
    public ResourceLocation getModelResource(PACAItem animatable) {
        // This is the same geometry the worn layer model loads.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/paca.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PACAItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/paca.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PACAItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
