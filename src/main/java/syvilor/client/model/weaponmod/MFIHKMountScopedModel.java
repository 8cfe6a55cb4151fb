/*
 * A second model for MFIHKMountItem. It differs from MFIHKMountModel only in loading geometry from
 * geo/weapon/gun/mount rather than geo/weapon/moding/mount, and it shares the same texture.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MFIHKMountItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MFIHKMountScopedModel extends GeoModel<MFIHKMountItem> {
    @Override
    public ResourceLocation getModelResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mount/mfi_hk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfi_hk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MFIHKMountItem animatable) {
        // Always null, so this variant declares no animation file.
        return null;
    }
}
