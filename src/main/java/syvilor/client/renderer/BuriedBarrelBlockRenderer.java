/*
 * Renders the buried barrel block entity through GeckoLib's block renderer with its own
 * BuriedBarrelGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.BuriedBarrelBlockEntity;
import syvilor.client.model.BuriedBarrelGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class BuriedBarrelBlockRenderer extends GeoBlockRenderer<BuriedBarrelBlockEntity> {
    public BuriedBarrelBlockRenderer() {
        super(new BuriedBarrelGeoModel());
    }
}
