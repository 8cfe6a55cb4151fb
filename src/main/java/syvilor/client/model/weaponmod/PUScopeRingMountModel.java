/*
 * Gives the ring mount item the kochetov geometry and puscope texture. Both are shared with
 * MosinKochetovMountModel and PUScopeModel, so a change to either file shows up on all three
 * items.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.PUScopeRingMountItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PUScopeRingMountModel extends GeoModel<PUScopeRingMountItem> {
    @Override
    public ResourceLocation getModelResource(PUScopeRingMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/mount/kochetov.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PUScopeRingMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/puscope.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PUScopeRingMountItem animatable) {
        // Always null, so the ring mount declares no animation file.
        return null;
    }
}
