/*
 * Maps the Saiga9 icon animatable to its icon geometry and saiga9 texture. Unlike the Saiga12K and
 * VPO136 icons, it draws its idle clip from the AK74 animation file.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Saiga9IconModel extends GeoModel<Saiga9IconAnimatable> {

    @Override
    public ResourceLocation getModelResource(Saiga9IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/saiga9_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Saiga9IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/saiga9.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Saiga9IconAnimatable animatable) {
        // The idle clip that Saiga9IconAnimatable's controller requests must exist in this file.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/ak74.animation.json");
    }
}
