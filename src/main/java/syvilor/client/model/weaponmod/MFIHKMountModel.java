/*
 * Resolves the mount attachment's geometry from geo/weapon/moding/mount, together with its
 * texture. MFIHKMountScopedModel binds the same item type but reads geometry from
 * geo/weapon/gun/mount instead.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MFIHKMountItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MFIHKMountModel extends GeoModel<MFIHKMountItem> {
    @Override
    public ResourceLocation getModelResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/mount/mfi_hk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfi_hk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MFIHKMountItem animatable) {
        // Null for any instance, so this mount declares no animation file.
        return null;
    }
}
