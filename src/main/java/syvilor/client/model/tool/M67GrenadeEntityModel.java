/*
 * Maps the thrown M67 grenade projectile to fixed GeckoLib geometry, texture and animation
 * locations in the syvilor namespace, whatever the projectile instance.
 */
package syvilor.client.model.tool;

import syvilor.entity.M67GrenadeProjectile;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * M67 투척 중 엔티티 GeckoLib 모델
 */
public class M67GrenadeEntityModel extends GeoModel<M67GrenadeProjectile> {

    @Override
    public ResourceLocation getModelResource(M67GrenadeProjectile animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/m67_entity.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M67GrenadeProjectile animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m67.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M67GrenadeProjectile animatable) {
        // The thrown entity shares this animation file and its texture with the held M67 item
        // model, while the geometry comes from its own entity file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m67.animation.json");
    }
}
