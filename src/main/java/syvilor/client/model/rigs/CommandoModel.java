/*
 * Maps the commando rig item to its GeckoLib geometry, texture and animation files, built on
 * FrozenGuiGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.CommandoItem;

import net.minecraft.resources.ResourceLocation;

public class CommandoModel extends FrozenGuiGeoModel<CommandoItem> {

    @Override
    public ResourceLocation getModelResource(CommandoItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/commando.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CommandoItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/commando.png");
    }

    /**
     * The animation file is fixed here, while CommandoLayerGeoModel picks its animation through
     * PlayerLayerGeoModel.resolveLayerAnimation; both use the same geometry and texture paths.
     */
    @Override
    public ResourceLocation getAnimationResource(CommandoItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/commando.animation.json");
    }

}
