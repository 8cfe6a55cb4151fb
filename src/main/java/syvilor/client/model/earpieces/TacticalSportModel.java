/*
 * Gives the tactical sport earpiece item fixed GeckoLib resource locations in the syvilor
 * namespace for its geometry and texture. The item argument is never read, so every instance draws
 * from the same files.
 */
package syvilor.client.model.earpieces;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.earpiece.TacticalSportItem;

import net.minecraft.resources.ResourceLocation;

public class TacticalSportModel extends FrozenGuiGeoModel<TacticalSportItem> {
    @Override
    public ResourceLocation getModelResource(TacticalSportItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/earpieces/tactical_sport.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TacticalSportItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tactical_sport.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TacticalSportItem animatable) {
        // The animation is the ComTac2 file, which the Razor model in this package also uses.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/comtac2.animation.json");
    }
}
