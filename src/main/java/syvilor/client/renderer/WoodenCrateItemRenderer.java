/*
 * Binds the GeckoLib item renderer to WoodenCrateItemModel, which supplies the crate item's
 * geometry, texture and animation.
 */
package syvilor.client.renderer;

import syvilor.client.model.WoodenCrateItemModel;
import syvilor.items.WoodenCrateItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the wooden crate item form with WoodenCrateItemModel, with no overrides. The block
 * itself is drawn by WoodenCrateBlockRenderer.
 */
public class WoodenCrateItemRenderer extends GeoItemRenderer<WoodenCrateItem> {
    /**
     * Each renderer builds its own model instance.
     */
    public WoodenCrateItemRenderer() {
        super(new WoodenCrateItemModel());
    }
}
