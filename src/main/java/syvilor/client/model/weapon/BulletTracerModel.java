/*
 * Gives every bullet tracer entity one fixed geometry, texture and animation. All three paths are
 * built once and returned unchanged whatever entity is rendered.
 */
package syvilor.client.model.weapon;

import syvilor.entity.BulletTracerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BulletTracerModel extends GeoModel<BulletTracerEntity> {
    /**
     * Built once when the class loads, so each call returns the same instance rather than a new
     * one.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("syvilor", "geo/bullet/tracer_bullet.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/bullet/tracer_bullet.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "animations/bullet/tracer_bullet.animation.json");

    @Override
    public ResourceLocation getModelResource(BulletTracerEntity animatable) {
        // The entity is not read, so tracers cannot differ in look through this model.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(BulletTracerEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(BulletTracerEntity animatable) {
        return ANIMATION;
    }
}
