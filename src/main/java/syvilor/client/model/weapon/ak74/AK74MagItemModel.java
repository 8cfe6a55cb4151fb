/*
 * Chooses magazine assets by item subclass. AK746L23MagItem instances get the 6L23 geometry and
 * texture. Every other AK74MagItem gets the 30-round geometry with the 6L20 texture.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.items.firearm.AK746L23MagItem;
import syvilor.items.firearm.AK74MagItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK74MagItemModel extends GeoModel<AK74MagItem> {
    @Override
    public ResourceLocation getModelResource(AK74MagItem animatable) {
        return animatable instanceof AK746L23MagItem
                ? ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/6l23.geo.json")
                : ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/ak74mag30.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74MagItem animatable) {
        return animatable instanceof AK746L23MagItem
                ? ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l23.png")
                : ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l20.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK74MagItem animatable) {
        // Magazines have no animation file, and null is returned for every instance.
        return null;
    }
}
