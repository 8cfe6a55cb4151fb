/*
 * Maps the Vityaz icon animatable to its icon geometry. Like the Vityaz rifle elsewhere, it uses
 * the saiga9 texture.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VityazIconModel extends GeoModel<VityazIconAnimatable> {

    @Override
    public ResourceLocation getModelResource(VityazIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/vityaz_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VityazIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/saiga9.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VityazIconAnimatable animatable) {
        // The AK74 animation file, the same one Saiga9IconModel uses, so the idle clip requested
        // by VityazIconAnimatable must exist there.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/ak74.animation.json");
    }
}
