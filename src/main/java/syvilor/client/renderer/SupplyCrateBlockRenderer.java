/*
 * Renders the supply crate block entity through GeckoLib's block renderer with a
 * SupplyCrateGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.SupplyCrateBlockEntity;
import syvilor.client.model.SupplyCrateGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class SupplyCrateBlockRenderer extends GeoBlockRenderer<SupplyCrateBlockEntity> {
    public SupplyCrateBlockRenderer() {
        super(new SupplyCrateGeoModel());
    }
}
