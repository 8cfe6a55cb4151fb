/*
 * Renders the safe block entity through GeckoLib's block renderer with a SafeGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.SafeBlockEntity;
import syvilor.client.model.SafeGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class SafeBlockRenderer extends GeoBlockRenderer<SafeBlockEntity> {
    public SafeBlockRenderer() {
        super(new SafeGeoModel());
    }
}
