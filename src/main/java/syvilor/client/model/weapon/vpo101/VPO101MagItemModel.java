/*
 * Gives the VPO101 magazine item its GeckoLib geometry from the mag folder. It reuses the rifle's
 * texture sheet, so UVs in the magazine geometry must fit that shared image.
 */
package syvilor.client.model.weapon.vpo101;

import syvilor.items.firearm.VPO101Mag5Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VPO101MagItemModel extends GeoModel<VPO101Mag5Item> {
    @Override
    public ResourceLocation getModelResource(VPO101Mag5Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/vpo101mag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VPO101Mag5Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo101.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VPO101Mag5Item animatable) {
        // Returns null for any instance, so the magazine declares no animation file.
        return null;
    }
}
