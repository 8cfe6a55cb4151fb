/*
 * Returns the same three resource locations for every MP5ArmAnimatable instance, taken from the
 * constructor. This lets one arm animatable class be paired with whatever geo, texture and
 * animation files the caller supplies.
 */
package syvilor.client.model.weapon.mp5;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib geo, texture and animation resources for the first-person MP5 arm,
 * supplied by the caller.
 */
public class MP5FppArmModel extends GeoModel<MP5ArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    /**
     * Each location is stored as given and handed back unchanged by the matching getter.
     */
    public MP5FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(MP5ArmAnimatable animatable) {
        return geo;
    }

    @Override
    public ResourceLocation getTextureResource(MP5ArmAnimatable animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(MP5ArmAnimatable animatable) {
        return animation;
    }
}
