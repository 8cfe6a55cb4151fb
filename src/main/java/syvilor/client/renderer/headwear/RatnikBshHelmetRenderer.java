/*
 * Builds a GeoItemRenderer around a new RatnikBshHelmetModel passed to the superclass; each
 * renderer holds its own model instance, and the drawing is done entirely by inherited GeckoLib
 * code.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.RatnikBshHelmetModel;
import syvilor.items.equipment.headwear.RatnikBshHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link RatnikBshHelmetItem}: stash icon, dropped and held item, all drawn with
 * {@link RatnikBshHelmetModel} in its rest pose. Placement per display context comes from the
 * item's display transforms.
 */
public class RatnikBshHelmetRenderer extends GeoItemRenderer<RatnikBshHelmetItem> {

    public RatnikBshHelmetRenderer() {
        super(new RatnikBshHelmetModel());
    }
}
