/*
 * Supplies the mount attachment's geometry and texture. PUScopeModel and PUScopeRingMountModel
 * return this same kochetov.geo.json and puscope.png, so editing either file changes all three
 * items.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MosinKochetovMountItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MosinKochetovMountModel extends GeoModel<MosinKochetovMountItem> {
    @Override
    public ResourceLocation getModelResource(MosinKochetovMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/mount/kochetov.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MosinKochetovMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/puscope.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MosinKochetovMountItem animatable) {
        // Null for every call, so the mount declares no animation file.
        return null;
    }
}
