/*
 * Renders the 4x4 weapon box block entity through GeckoLib's block renderer with its own model.
 */
package syvilor.client.renderer;

import syvilor.blocks.entity.WeaponBox4x4BlockEntity;
import syvilor.client.model.WeaponBox4x4GeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class WeaponBox4x4BlockRenderer extends GeoBlockRenderer<WeaponBox4x4BlockEntity> {
    public WeaponBox4x4BlockRenderer() {
        super(new WeaponBox4x4GeoModel());
    }
}
