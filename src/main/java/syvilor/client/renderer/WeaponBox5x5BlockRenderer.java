/*
 * Renders the 5x5 weapon box block entity through GeckoLib's block renderer with its own model.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.WeaponBox5x5BlockEntity;
import syvilor.client.model.WeaponBox5x5GeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class WeaponBox5x5BlockRenderer extends GeoBlockRenderer<WeaponBox5x5BlockEntity> {
    public WeaponBox5x5BlockRenderer() {
        super(new WeaponBox5x5GeoModel());
    }
}
