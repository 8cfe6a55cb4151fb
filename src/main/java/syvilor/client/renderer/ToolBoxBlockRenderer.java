/*
 * Renders the toolbox block entity using GeckoLib's block renderer and a ToolBoxGeoModel.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.ToolBoxBlockEntity;
import syvilor.client.model.ToolBoxGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class ToolBoxBlockRenderer extends GeoBlockRenderer<ToolBoxBlockEntity> {
    public ToolBoxBlockRenderer() {
        super(new ToolBoxGeoModel());
    }
}
