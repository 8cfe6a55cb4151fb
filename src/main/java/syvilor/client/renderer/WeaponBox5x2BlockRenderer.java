/*
 * Renders the 5x2 weapon box block entity through GeckoLib's block renderer with its own model.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.WeaponBox5x2BlockEntity;
import syvilor.client.model.WeaponBox5x2GeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class WeaponBox5x2BlockRenderer extends GeoBlockRenderer<WeaponBox5x2BlockEntity> {
    public WeaponBox5x2BlockRenderer() {
        super(new WeaponBox5x2GeoModel());
    }
}
