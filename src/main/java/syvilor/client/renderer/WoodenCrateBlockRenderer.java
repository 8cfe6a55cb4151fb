/*
 * Renders the wooden crate block entity through GeckoLib's block renderer with a
 * WoodenCrateGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.WoodenCrateBlockEntity;
import syvilor.client.model.WoodenCrateGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class WoodenCrateBlockRenderer extends GeoBlockRenderer<WoodenCrateBlockEntity> {
    public WoodenCrateBlockRenderer() {
        super(new WoodenCrateGeoModel());
    }
}
