/*
 * Resolves the IOTV Gen 4 item to the gen4_assault geometry and texture, which
 * IOTVGen4LayerGeoModel also uses, plus the shared paca animation. All three are constant paths
 * that ignore the animatable.
 */
package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.IOTVGen4Item;

import net.minecraft.resources.ResourceLocation;

public class IOTVGen4Model
        extends FrozenGuiGeoModel<IOTVGen4Item> {
    @Override
    public ResourceLocation getModelResource(IOTVGen4Item animatable) {
        // Renaming the geometry file requires changing this path and the layer model's path in
        // step.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/gen4_assault.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(IOTVGen4Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/gen4_assault.png");
    }

    @Override
    public ResourceLocation getAnimationResource(IOTVGen4Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
