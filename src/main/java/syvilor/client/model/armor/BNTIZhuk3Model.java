/*
 * Resolves the Zhuk-3 item to fixed syvilor geometry, texture and animation files. Geometry and
 * texture are shared with the worn layer model, and the animatable argument is unused.
 */
package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.BNTIZhuk3Item;

import net.minecraft.resources.ResourceLocation;

public class BNTIZhuk3Model
        extends FrozenGuiGeoModel<BNTIZhuk3Item> {
    @Override
    public ResourceLocation getModelResource(BNTIZhuk3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/zhuk3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BNTIZhuk3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/zhuk_3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BNTIZhuk3Item animatable) {
        // The animation is the shared paca file, not one specific to this rig.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
