/*
 * Maps the icon animatable to its GeckoLib resources in the syvilor namespace. It uses a dedicated
 * icon geometry but shares its texture and animation files with VPO101ItemModel. Every path is
 * fixed and ignores the instance passed in.
 */
package syvilor.client.model.weapon.vpo101;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VPO101IconModel extends GeoModel<VPO101IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(VPO101IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vpo101_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VPO101IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo101.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VPO101IconAnimatable animatable) {
        // This file is loaded, but the icon's controller returns STOP, so nothing from it plays.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/vpo101.animation.json");
    }
}
