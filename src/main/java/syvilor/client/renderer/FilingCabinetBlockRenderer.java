/*
 * Hands the filing cabinet block entity to GeckoLib's block renderer, using a
 * FilingCabinetGeoModel for geometry and textures.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.FilingCabinetBlockEntity;
import syvilor.client.model.FilingCabinetGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class FilingCabinetBlockRenderer extends GeoBlockRenderer<FilingCabinetBlockEntity> {
    public FilingCabinetBlockRenderer() {
        super(new FilingCabinetGeoModel());
    }
}
