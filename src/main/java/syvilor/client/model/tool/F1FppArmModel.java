/*
 * Each instance of this GeckoLib model for the F1 first-person arms holds its own three resource
 * locations. The getters ignore the animatable and return the stored values, so one class can
 * serve different arm rigs through separate instances.
 */
package syvilor.client.model.tool;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * F1 FPP 팔 모델 — 생성자로 받은 geo/텍스처/애니메이션 리소스를 그대로 사용한다.
 */
public class F1FppArmModel extends GeoModel<F1ArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public F1FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(F1ArmAnimatable animatable) { return geo; }

    @Override
    public ResourceLocation getTextureResource(F1ArmAnimatable animatable) { return texture; }

    @Override
    public ResourceLocation getAnimationResource(F1ArmAnimatable animatable) { return animation; }
}
