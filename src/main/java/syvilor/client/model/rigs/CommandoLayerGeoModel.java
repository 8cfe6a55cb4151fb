/*
 * Gives a player-worn layer the commando rig geometry and texture, while
 * PlayerLayerGeoModel.resolveLayerAnimation picks the animation file for each stance animatable.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

public class CommandoLayerGeoModel extends PlayerLayerGeoModel {
    /**
     * This is the same geometry path CommandoModel uses, so the worn layer and the item draw one
     * mesh; the path resolves under the mod's "syvilor" asset namespace.
     */
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/commando.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/commando.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
