/*
 * Gives the icon animatable fixed resource locations in the "syvilor" namespace. It uses the same
 * texture as the held and item models and the same animation file as MosinItemModel, so changes to
 * those shared files affect the icon as well.
 */
package syvilor.client.model.weapon.mosin;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Geometry model for the Mosin inventory icon.
 * Model resource:      geo/weapon/gun/mosin_icon.geo.json
 * Texture resource:    textures/model/mosin.png
 * Animation resource:  animations/weapon/mosin.animation.json (idle)
 */
public class MosinIconModel extends GeoModel<MosinIconAnimatable> {

    @Override
    public ResourceLocation getModelResource(MosinIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mosin_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MosinIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mosin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MosinIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mosin.animation.json");
    }
}
