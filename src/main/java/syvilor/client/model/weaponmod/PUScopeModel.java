/*
 * Binds the scope item to the same geometry and texture as the Kochetov mount and ring mount
 * models, so all three load one shared geometry file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.PUScopeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PUScopeModel extends GeoModel<PUScopeItem> {
    @Override
    public ResourceLocation getModelResource(PUScopeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/mount/kochetov.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PUScopeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/puscope.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PUScopeItem animatable) {
        // Null for any instance, so the scope declares no animation file.
        return null;
    }
}
