/*
 * Renders the med bag block entity via GeckoLib's block renderer using a MedBagGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.MedBagBlockEntity;
import syvilor.client.model.MedBagGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MedBagBlockRenderer extends GeoBlockRenderer<MedBagBlockEntity> {
    public MedBagBlockRenderer() {
        super(new MedBagGeoModel());
    }
}
