/*
 * Renders the med case block entity via GeckoLib's block renderer using a MedCaseGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.MedCaseBlockEntity;
import syvilor.client.model.MedCaseGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MedCaseBlockRenderer extends GeoBlockRenderer<MedCaseBlockEntity> {
    public MedCaseBlockRenderer() {
        super(new MedCaseGeoModel());
    }
}
