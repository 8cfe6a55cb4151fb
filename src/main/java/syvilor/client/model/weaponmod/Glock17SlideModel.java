/*
 * Maps the slide attachment item to geometry in the moding/receiver folder. Its texture is the
 * sheet named for the full pistol, so the slide's UVs must line up with that shared image.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.Glock17SlideItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Glock17SlideModel extends GeoModel<Glock17SlideItem> {
    @Override
    public ResourceLocation getModelResource(Glock17SlideItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/receiver/gslide.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Glock17SlideItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Glock17SlideItem animatable) {
        // Always null, so the slide declares no animation file.
        return null;
    }
}
