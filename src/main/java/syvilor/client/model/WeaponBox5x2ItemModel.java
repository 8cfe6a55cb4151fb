/*
 * Item-form model for the 5x2 weapon box, built on FrozenGuiGeoModel. It returns the same resource
 * files as WeaponBox5x2GeoModel, so the item matches the placed block.
 */
package syvilor.client.model;

import syvilor.items.WeaponBox5x2Item;

import net.minecraft.resources.ResourceLocation;

public class WeaponBox5x2ItemModel extends FrozenGuiGeoModel<WeaponBox5x2Item> {

    @Override
    public ResourceLocation getModelResource(WeaponBox5x2Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_5x2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox5x2Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/weapon_box_5x2.png");
    }

    /**
     * This must match the block model's animation path, which is the shared paca file.
     */
    @Override
    public ResourceLocation getAnimationResource(WeaponBox5x2Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
