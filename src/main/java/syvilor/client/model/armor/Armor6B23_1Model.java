/*
 * Resolves the 6B23-1 armor item's geometry, texture and animation to fixed syvilor paths and
 * ignores the animatable argument. Geometry and texture match the worn-layer model, so both views
 * use the same mesh and skin.
 */
package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.Armor6B23_1Item;

import net.minecraft.resources.ResourceLocation;

public class Armor6B23_1Model
        extends FrozenGuiGeoModel<Armor6B23_1Item> {
    @Override
    public ResourceLocation getModelResource(Armor6B23_1Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/6b23_1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Armor6B23_1Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b6231.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Armor6B23_1Item animatable) {
        // This is the same animation file that every item model in this package returns, whichever
        // armor it renders.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
