/*
 * Points GeckoLib at fixed geometry and texture files for the B11 handguard attachment under the
 * syvilor namespace. The item instance passed in is ignored, so every B11 handguard renders
 * identically.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AKS74UB11HandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKS74UB11HandguardModel extends GeoModel<AKS74UB11HandguardItem> {
    @Override
    public ResourceLocation getModelResource(AKS74UB11HandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/b11.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKS74UB11HandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b11.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKS74UB11HandguardItem animatable) {
        // Null for every call, so this handguard has no animation file.
        return null;
    }
}
