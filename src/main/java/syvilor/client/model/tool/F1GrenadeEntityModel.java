/*
 * Maps the thrown F1 grenade projectile to its GeckoLib geometry, texture and animation. All three
 * are fixed locations in the syvilor namespace, whatever the projectile instance.
 */
package syvilor.client.model.tool;

import syvilor.entity.F1GrenadeProjectile;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * F1 투척 중 엔티티 GeckoLib 모델
 */
public class F1GrenadeEntityModel extends GeoModel<F1GrenadeProjectile> {

    @Override
    public ResourceLocation getModelResource(F1GrenadeProjectile animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/f1_entity.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(F1GrenadeProjectile animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/f1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(F1GrenadeProjectile animatable) {
        // This is the same animation file the held F1 item model uses, while the geometry is a
        // separate entity file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/f1.animation.json");
    }
}
