/*
 * Gives MP5Mag30Item its own magazine geo model while reusing the MP5 weapon texture.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.items.firearm.MP5Mag30Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MP5Mag30ItemModel extends GeoModel<MP5Mag30Item> {
    @Override public ResourceLocation getModelResource(MP5Mag30Item a)     { return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/mp5mag30.geo.json"); }
    @Override public ResourceLocation getTextureResource(MP5Mag30Item a)   { return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png"); }
    /**
     * Supplies no animation file for the magazine.
     */
    @Override public ResourceLocation getAnimationResource(MP5Mag30Item a) { return null; }
}
