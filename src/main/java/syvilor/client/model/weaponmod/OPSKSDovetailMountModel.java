/*
 * Resolves the dovetail mount attachment's GeckoLib geometry from the moding/mount folder, and its
 * texture, from constant paths. Neither path depends on the item instance passed in.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.OPSKSDovetailMountItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OPSKSDovetailMountModel extends GeoModel<OPSKSDovetailMountItem> {
    @Override
    public ResourceLocation getModelResource(OPSKSDovetailMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/mount/opsks_dt.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OPSKSDovetailMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/opsks.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OPSKSDovetailMountItem animatable) {
        // Always null, so this mount declares no animation file.
        return null;
    }
}
