/*
 * Maps the Kolpak riot helmet item to its geometry and texture in the syvilor namespace; the same
 * files are used by its player layer model. Every getter ignores its argument, so all instances
 * share these assets.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.Kolpak1sRiotHelmetItem;

import net.minecraft.resources.ResourceLocation;

public class Kolpak1sRiotHelmetModel extends FrozenGuiGeoModel<Kolpak1sRiotHelmetItem> {
    @Override
    public ResourceLocation getModelResource(Kolpak1sRiotHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/kolpak_1s_riot_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Kolpak1sRiotHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/kolpak_1s_riot_helmet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Kolpak1sRiotHelmetItem animatable) {
        // The animation is the untar file, which the other headwear item models in this package
        // also load.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
