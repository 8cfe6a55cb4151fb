/*
 * Item-form model for the 5x5 weapon box, built on FrozenGuiGeoModel. It repeats
 * WeaponBox5x5GeoModel's geometry, texture and animation paths so both forms render alike.
 */
package syvilor.client.model;

import syvilor.items.WeaponBox5x5Item;

import net.minecraft.resources.ResourceLocation;

public class WeaponBox5x5ItemModel extends FrozenGuiGeoModel<WeaponBox5x5Item> {

    @Override
    public ResourceLocation getModelResource(WeaponBox5x5Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_5x5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox5x5Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_5x5.png");
    }

    /**
     * Keep this in step with the block model. Both point at the shared paca animation.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox5x5Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
