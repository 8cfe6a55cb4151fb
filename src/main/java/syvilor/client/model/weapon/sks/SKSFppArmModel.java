/*
 * Returns three resource locations fixed at construction for every SKSArmAnimatable it renders, so
 * separate instances can point the same arm animatable at different geometry, texture and
 * animation files without any per-frame lookup.
 */
package syvilor.client.model.weapon.sks;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the SKS first-person arms. The geo/texture/animation
 * resources are supplied by the caller.
 */
public class SKSFppArmModel extends GeoModel<SKSArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public SKSFppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo       = geo;
        this.texture   = texture;
        this.animation = animation;
    }

    @Override public ResourceLocation getModelResource(SKSArmAnimatable animatable)     { return geo; }
    @Override public ResourceLocation getTextureResource(SKSArmAnimatable animatable)   { return texture; }
    @Override public ResourceLocation getAnimationResource(SKSArmAnimatable animatable) { return animation; }
}
