/*
 * Takes AKMItemModel as it is and overrides only the three resource lookups. Any AKMItem drawn
 * through this model gets VPO101 geometry, texture and animations, and keeps whatever else the
 * parent model does.
 */
package syvilor.client.model.weapon.vpo101;

import syvilor.client.model.weapon.akm.AKMItemModel;
import syvilor.items.firearm.AKMItem;

import net.minecraft.resources.ResourceLocation;

public class VPO101ItemModel extends AKMItemModel {
    @Override
    public ResourceLocation getModelResource(AKMItem animatable) {
        // Fixed paths, the same for every AKMItem passed in, whichever item it actually is.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vpo101.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo101.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/vpo101.animation.json");
    }
}
