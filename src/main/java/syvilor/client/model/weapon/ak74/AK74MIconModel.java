/*
 * Gives icons built on AK74IconAnimatable their AK-74M assets, using dedicated icon geometry with
 * the ordinary AK-74M texture.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK74MIconModel extends GeoModel<AK74IconAnimatable> {
    public AK74MIconModel() {
    }

    @Override
    public ResourceLocation getModelResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/ak74m_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m.png");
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
