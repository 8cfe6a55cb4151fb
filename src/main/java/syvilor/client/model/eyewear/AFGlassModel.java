package syvilor.client.model.eyewear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.eyewear.AFGLassItem;

import net.minecraft.resources.ResourceLocation;

/**
 * Item model for AFGLassItem. It shares its geo and texture files with AFGlassLayerGeoModel, so
 * editing those files changes both renderings.
 */
public class AFGlassModel extends FrozenGuiGeoModel<AFGLassItem> {
    @Override
    public ResourceLocation getModelResource(AFGLassItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/eyewear/afglass.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AFGLassItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/afglass.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AFGLassItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/afglass.animation.json");
    }
}
