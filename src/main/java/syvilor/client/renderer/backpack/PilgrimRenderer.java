/*
 * Builds a GeoItemRenderer around a new PilgrimModel passed to the superclass; each renderer holds
 * its own model instance, and the drawing is done entirely by inherited GeckoLib code.
 */
package syvilor.client.renderer.backpack;

import syvilor.client.model.backpack.PilgrimModel;
import syvilor.items.equipment.backpack.PilgrimItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link PilgrimItem}: stash icon, dropped and held item, all drawn with {@link
 * PilgrimModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class PilgrimRenderer extends GeoItemRenderer<PilgrimItem> {

    public PilgrimRenderer() {
        super(new PilgrimModel());
    }
}
