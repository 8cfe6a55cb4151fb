/*
 * Points GeckoLib at the Vityaz magazine geometry. It uses the saiga9 texture shared with the
 * Saiga9 and Vityaz gun models.
 */
package syvilor.client.model.weapon.akm;

import syvilor.items.firearm.VityazMag30Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VityazMag30ItemModel extends GeoModel<VityazMag30Item> {

    @Override
    public ResourceLocation getModelResource(VityazMag30Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/mag/vityaz_mag30.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VityazMag30Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/saiga9.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VityazMag30Item animatable) {
        // Returns null, so no animation file is named for this magazine.
        return null;
    }
}
