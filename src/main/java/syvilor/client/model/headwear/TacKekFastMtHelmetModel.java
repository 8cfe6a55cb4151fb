/*
 * Returns constant resource locations for the TacKekFastMtHelmetItem through FrozenGuiGeoModel.
 * The geometry and texture match TacKekFastMtHelmetLayerGeoModel, and the animatable parameter is
 * ignored by all three getters.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.TacKekFastMtHelmetItem;

import net.minecraft.resources.ResourceLocation;

public class TacKekFastMtHelmetModel extends FrozenGuiGeoModel<TacKekFastMtHelmetItem> {
    @Override
    public ResourceLocation getModelResource(TacKekFastMtHelmetItem animatable) {
        // The geometry file name differs from the class name; the player layer model loads the
        // same file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/lshz_lightweight_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TacKekFastMtHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TacKekFastMtHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
