/*
 * Supplies the icon geometry, the AK74 texture shared with the held model, and the weapon
 * animation file for AK74IconAnimatable. The instance passed in is ignored, so every icon uses the
 * same three resources.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK74IconModel extends GeoModel<AK74IconAnimatable> {

    @Override
    public ResourceLocation getModelResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/ak74_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/ak74.animation.json");
    }
}
