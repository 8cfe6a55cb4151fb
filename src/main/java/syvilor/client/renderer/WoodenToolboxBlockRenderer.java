/*
 * Renders the wooden toolbox block entity through GeckoLib's block renderer, using a
 * WoodenToolboxGeoModel for its geometry.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.WoodenToolboxBlockEntity;
import syvilor.client.model.WoodenToolboxGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class WoodenToolboxBlockRenderer extends GeoBlockRenderer<WoodenToolboxBlockEntity> {
    public WoodenToolboxBlockRenderer() {
        super(new WoodenToolboxGeoModel());
    }
}
