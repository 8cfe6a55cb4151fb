/*
 * Maps the TC-2001 MICH helmet item to its geometry and texture in the syvilor namespace, using
 * the same files as its player layer model. Each getter returns a fixed location whatever item is
 * passed.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.MsaAchTc2001MichHelmetItem;

import net.minecraft.resources.ResourceLocation;

public class MsaAchTc2001MichHelmetModel extends FrozenGuiGeoModel<MsaAchTc2001MichHelmetItem> {
    @Override
    public ResourceLocation getModelResource(MsaAchTc2001MichHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/tc2001.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MsaAchTc2001MichHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tc2001.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MsaAchTc2001MichHelmetItem animatable) {
        // The animation is the shared untar file, which the Kolpak and LShZ item models also use.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
