/*
 * Renders the PC block entity through GeckoLib's block renderer with a PcGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.PcBlockEntity;
import syvilor.client.model.PcGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class PcBlockRenderer extends GeoBlockRenderer<PcBlockEntity> {
    public PcBlockRenderer() {
        super(new PcGeoModel());
    }
}
