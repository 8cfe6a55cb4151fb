/*
 * Points the 6kh5 icon model at an icon-only geometry, the shared 6kh5 texture and the weapon
 * animation file, and returns the same locations for every animatable. Its animatable holds time
 * at 0, so only the start of that animation file is ever posed.
 */
package syvilor.client.model.weapon.melee;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Model for the 6kh5 inventory icon. */
public class SixKh5IconModel extends GeoModel<SixKh5IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(SixKh5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/6kh5_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SixKh5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6kh5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SixKh5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/6kh5.animation.json");
    }
}
