/*
 * Builds a GeoItemRenderer around a new BNTIModule3MModel passed to the superclass constructor;
 * geometry, texture and animation lookups all go through that model, and no render step is
 * overridden here.
 */
package syvilor.client.renderer.armor;

import syvilor.client.model.armor.BNTIModule3MModel;
import syvilor.items.equipment.armor.BNTIModule3MItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link BNTIModule3MItem}: stash icon, dropped and held item, all drawn with
 * {@link BNTIModule3MModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class BNTIModule3MRenderer extends GeoItemRenderer<BNTIModule3MItem> {

    public BNTIModule3MRenderer() {
        super(new BNTIModule3MModel());
    }
}
