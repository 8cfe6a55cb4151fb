/*
 * Gives the icon animatable fixed resources: its own icon geometry, the shared MP133 texture, and
 * the weapon animation file, from which the icon controller plays only the idle clip.
 */
package syvilor.client.model.weapon.mp133;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MP133IconModel extends GeoModel<MP133IconAnimatable> {

    @Override
    public ResourceLocation getModelResource(MP133IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mp133_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MP133IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp133.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MP133IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp133.animation.json");
    }
}
