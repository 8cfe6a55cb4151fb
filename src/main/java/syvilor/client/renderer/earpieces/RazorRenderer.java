/*
 * Supplies a new RazorModel to GeckoLib's item renderer through the constructor; the model answers
 * every resource lookup, and no step of the inherited render path is changed.
 */
package syvilor.client.renderer.earpieces;

import syvilor.client.model.earpieces.RazorModel;
import syvilor.items.equipment.earpiece.RazorItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link RazorItem}: stash icon, dropped and held item, all drawn with {@link
 * RazorModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class RazorRenderer extends GeoItemRenderer<RazorItem> {

    public RazorRenderer() {
        super(new RazorModel());
    }
}
