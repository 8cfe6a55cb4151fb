/*
 * Renders the ground cache block entity through GeckoLib's block renderer with a dedicated
 * GroundCacheGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.GroundCacheBlockEntity;
import syvilor.client.model.GroundCacheGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class GroundCacheBlockRenderer extends GeoBlockRenderer<GroundCacheBlockEntity> {
    public GroundCacheBlockRenderer() {
        super(new GroundCacheGeoModel());
    }
}
