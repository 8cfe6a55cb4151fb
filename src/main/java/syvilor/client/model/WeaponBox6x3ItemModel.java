/*
 * Item-form model for the 6x3 weapon box, built on FrozenGuiGeoModel. It returns the same three
 * files as WeaponBox6x3GeoModel so the item matches the block.
 */
package syvilor.client.model;

import syvilor.items.WeaponBox6x3Item;

import net.minecraft.resources.ResourceLocation;

public class WeaponBox6x3ItemModel extends FrozenGuiGeoModel<WeaponBox6x3Item> {

    @Override
    public ResourceLocation getModelResource(WeaponBox6x3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_6x3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox6x3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_6x3.png");
    }

    /**
     * This must stay equal to the block model's path, the shared paca animation file.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox6x3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
