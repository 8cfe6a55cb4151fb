/*
 * Returns the geometry, texture and animation locations passed to the constructor, whatever the
 * animatable, so the caller that builds the model decides which files the arm rig uses.
 */
package syvilor.client.model.weapon.mp133;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MP133FppArmModel extends GeoModel<MP133ArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public MP133FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo        = geo;
        this.texture    = texture;
        this.animation  = animation;
    }

    @Override
    public ResourceLocation getModelResource(MP133ArmAnimatable animatable) {
        return geo;
    }

    @Override
    public ResourceLocation getTextureResource(MP133ArmAnimatable animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(MP133ArmAnimatable animatable) {
        return animation;
    }
}
