/*
 * Supplies GeckoLib resources for Glock17IconAnimatable: icon-only geometry, the shared Glock 17
 * texture, and the weapon animation file.
 */
package syvilor.client.model.weapon.m9a3;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Glock17IconModel extends GeoModel<Glock17IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(Glock17IconAnimatable animatable) {
        // Uses a separate icon geometry rather than the full item model's glock17.geo.json.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/glock17_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Glock17IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Glock17IconAnimatable animatable) {
        // This file must define an animation named idle, because the icon controller requests it
        // by that name.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/glock17.animation.json");
    }
}
