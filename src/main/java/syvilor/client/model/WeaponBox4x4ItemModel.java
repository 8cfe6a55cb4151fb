/*
 * Item-form model for the 4x4 weapon box, built on FrozenGuiGeoModel. It returns the same three
 * files as WeaponBox4x4GeoModel so item and block match.
 */
package syvilor.client.model;

import syvilor.items.WeaponBox4x4Item;

import net.minecraft.resources.ResourceLocation;

public class WeaponBox4x4ItemModel extends FrozenGuiGeoModel<WeaponBox4x4Item> {

    @Override
    public ResourceLocation getModelResource(WeaponBox4x4Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_4x4.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox4x4Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_4x4.png");
    }

    /**
     * This stays aligned with the block model. Both use the shared paca animation rather than one
     * made for this box.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox4x4Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
