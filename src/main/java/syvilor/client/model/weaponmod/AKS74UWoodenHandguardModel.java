/*
 * Resolves the wooden handguard attachment's GeckoLib geometry from the moding/handguard folder,
 * and a texture of the same base name. Both lookups return constant paths regardless of which item
 * instance is asked about.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AKS74UWoodenHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKS74UWoodenHandguardModel extends GeoModel<AKS74UWoodenHandguardItem> {
    @Override
    public ResourceLocation getModelResource(AKS74UWoodenHandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/aks74u_wooden_handguard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKS74UWoodenHandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/aks74u_wooden_handguard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKS74UWoodenHandguardItem animatable) {
        // Always null, so no animation resource is tied to this handguard.
        return null;
    }
}
