/*
 * Maps the VPO136 icon animatable to its icon geometry and vpo136 texture, and names the AKM
 * animation file.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VPO136IconModel extends GeoModel<VPO136IconAnimatable> {

    @Override
    public ResourceLocation getModelResource(VPO136IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/vpo136_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VPO136IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/vpo136.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VPO136IconAnimatable animatable) {
        // Named even though VPO136IconAnimatable's controller returns STOP, so no clip from this
        // file is played for the icon.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/akm.animation.json");
    }
}
