/*
 * Renders the jacket block entity with GeckoLib's block renderer and a JacketGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.JacketBlockEntity;
import syvilor.client.model.JacketGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class JacketBlockRenderer extends GeoBlockRenderer<JacketBlockEntity> {
    public JacketBlockRenderer() {
        super(new JacketGeoModel());
    }
}
