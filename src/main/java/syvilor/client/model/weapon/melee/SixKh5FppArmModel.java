/*
 * Returns the three resource locations passed to its constructor and ignores the animatable, so
 * the caller decides which geometry, texture and animation files the 6kh5 first-person arms use.
 */
package syvilor.client.model.weapon.melee;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** First-person arms model; resources are supplied by the caller. */
public class SixKh5FppArmModel extends GeoModel<SixKh5ArmAnimatable> {
    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    /**
     * Stores the locations as given without checks, so a null here comes back unchanged from the
     * matching getter.
     */
    public SixKh5FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(SixKh5ArmAnimatable animatable) { return geo; }

    @Override
    public ResourceLocation getTextureResource(SixKh5ArmAnimatable animatable) { return texture; }

    @Override
    public ResourceLocation getAnimationResource(SixKh5ArmAnimatable animatable) { return animation; }
}
