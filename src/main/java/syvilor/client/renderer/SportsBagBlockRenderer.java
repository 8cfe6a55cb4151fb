/*
 * Renders the sports bag block entity with GeckoLib's block renderer and a SportsBagGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.SportsBagBlockEntity;
import syvilor.client.model.SportsBagGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class SportsBagBlockRenderer extends GeoBlockRenderer<SportsBagBlockEntity> {
    public SportsBagBlockRenderer() {
        super(new SportsBagGeoModel());
    }
}
