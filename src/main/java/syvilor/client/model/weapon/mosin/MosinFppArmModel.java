/*
 * Serves fixed geometry, texture and animation locations for the first-person hands animatable,
 * taken from its constructor. Each getter returns its stored location whatever animatable instance
 * is passed, so different arm asset sets only need different constructor arguments.
 */
package syvilor.client.model.weapon.mosin;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MosinFppArmModel extends GeoModel<MosinArmAnimatable> {
    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public MosinFppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(MosinArmAnimatable animatable) { return geo; }
    @Override
    public ResourceLocation getTextureResource(MosinArmAnimatable animatable) { return texture; }
    @Override
    public ResourceLocation getAnimationResource(MosinArmAnimatable animatable) { return animation; }
}
