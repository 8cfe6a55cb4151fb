/*
 * Binds the GeckoLib item renderer to WoodenToolboxItemModel, which supplies the toolbox item's
 * geometry, texture and animation.
 */
package syvilor.client.renderer;

import syvilor.client.model.WoodenToolboxItemModel;
import syvilor.items.WoodenToolboxItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the wooden toolbox item form with WoodenToolboxItemModel, with no overrides. The block
 * itself is drawn by WoodenToolboxBlockRenderer.
 */
public class WoodenToolboxItemRenderer extends GeoItemRenderer<WoodenToolboxItem> {
    /**
     * Each renderer builds its own model instance.
     */
    public WoodenToolboxItemRenderer() {
        super(new WoodenToolboxItemModel());
    }
}
