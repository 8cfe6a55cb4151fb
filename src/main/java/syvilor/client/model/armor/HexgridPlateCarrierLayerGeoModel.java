/*
 * Names the hexgrid plate carrier's geometry and texture for drawing on a worn player, the same
 * two paths HexgridPlateCarrierModel returns. The animation choice goes to resolveLayerAnimation
 * with the animatable passed in.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class HexgridPlateCarrierLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/hgrid.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/hgrid.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }
}
