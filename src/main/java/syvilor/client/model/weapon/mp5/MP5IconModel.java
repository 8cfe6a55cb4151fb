/*
 * Returns the same three constant locations for every MP5IconAnimatable: the dedicated mp5_icon
 * geo model, the MP5 texture, and the weapon-side MP5 animation file that MP5ItemModel also uses.
 * The icon's idle clip is read from that animation file.
 */
package syvilor.client.model.weapon.mp5;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model for the standalone MP5 {@link MP5IconAnimatable} item: icon geo model, MP5 texture and
 * weapon animation file.
 */
public class MP5IconModel extends GeoModel<MP5IconAnimatable> {

    private static final ResourceLocation GEO =
            ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mp5_icon.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    private static final ResourceLocation ANIM =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp5.animation.json");

    @Override
    public ResourceLocation getModelResource(MP5IconAnimatable animatable) {
        return GEO;
    }

    @Override
    public ResourceLocation getTextureResource(MP5IconAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MP5IconAnimatable animatable) {
        return ANIM;
    }
}
