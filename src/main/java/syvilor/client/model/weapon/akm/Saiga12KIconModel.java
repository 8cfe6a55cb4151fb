/*
 * Maps the Saiga12K icon animatable to a dedicated icon geometry and the saiga12 texture. The
 * animation file is borrowed from the AKM, and the icon controller's idle clip must exist in that
 * file.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Saiga12KIconModel extends GeoModel<Saiga12KIconAnimatable> {

    @Override
    public ResourceLocation getModelResource(Saiga12KIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/saiga12_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Saiga12KIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/saiga12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Saiga12KIconAnimatable animatable) {
        // The same file AKMItemModel uses, so changing its idle clip also changes this icon.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/akm.animation.json");
    }

}
