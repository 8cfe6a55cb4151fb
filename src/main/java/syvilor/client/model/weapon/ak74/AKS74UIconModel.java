/*
 * Gives icons built on AK74IconAnimatable their AKS-74U assets, using dedicated icon geometry with
 * the ordinary AKS-74U texture.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKS74UIconModel extends GeoModel<AK74IconAnimatable> {
    public AKS74UIconModel() {
    }

    @Override
    public ResourceLocation getModelResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/aks74u_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/aks74u.png");
    }

    /**
     * This is the same animation file the AK-74 item model uses, so the icon geometry needs
     * matching bone names.
     */
    @Override
    public ResourceLocation getAnimationResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/ak74.animation.json");
    }
}
