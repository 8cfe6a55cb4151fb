/*
 * Maps the ghost balaclava item to its geometry, texture and animation in the syvilor namespace.
 * It loads the same geometry and texture as the balaclava's player layer model, but uses one fixed
 * animation file instead of a stance-resolved one.
 */
package syvilor.client.model.facecover;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.facecover.GhostbalaclavaItem;

import net.minecraft.resources.ResourceLocation;

public class GhostbalaclavaModel extends FrozenGuiGeoModel<GhostbalaclavaItem> {
    @Override
    public ResourceLocation getModelResource(GhostbalaclavaItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/facecover/ghost_balaclava.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GhostbalaclavaItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ghost_balaclava.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GhostbalaclavaItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/ghost_balaclava.animation.json");
    }
}
