/*
 * Points GeckoLib at the Saiga12 magazine geometry. It reuses the saiga12.png rifle texture, so
 * the magazine's UVs sit on that sheet.
 */
package syvilor.client.model.weapon.akm;

import syvilor.items.firearm.Saiga12Mag5Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Saiga12Mag5ItemModel extends GeoModel<Saiga12Mag5Item> {

    @Override
    public ResourceLocation getModelResource(Saiga12Mag5Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/mag/saiga12mag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Saiga12Mag5Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/saiga12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Saiga12Mag5Item animatable) {
        // Returns null, so no animation file is named for this magazine.
        return null;
    }

}
