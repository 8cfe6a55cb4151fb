/*
 * Wraps a new BerkutModel in a GeoItemRenderer via the superclass constructor; that model answers
 * every geometry, texture and animation lookup, and no render step is changed.
 */
package syvilor.client.renderer.backpack;

import syvilor.client.model.backpack.BerkutModel;
import syvilor.items.equipment.backpack.BerkutItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link BerkutItem}: stash icon, dropped and held item, all drawn with {@link
 * BerkutModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class BerkutRenderer extends GeoItemRenderer<BerkutItem> {

    public BerkutRenderer() {
        super(new BerkutModel());
    }
}
