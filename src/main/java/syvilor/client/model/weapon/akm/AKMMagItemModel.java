/*
 * Points GeckoLib at the AKM magazine geometry, drawn with the rifle's akm.png texture, so its UVs
 * are laid out on that sheet.
 */
package syvilor.client.model.weapon.akm;

import syvilor.items.firearm.AKMMagItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKMMagItemModel extends GeoModel<AKMMagItem> {

    @Override
    public ResourceLocation getModelResource(AKMMagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/mag/akmmag30.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMMagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/akm.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMMagItem animatable) {
        // Returns null, so no animation file is named for the magazine model.
        return null;
    }

}
