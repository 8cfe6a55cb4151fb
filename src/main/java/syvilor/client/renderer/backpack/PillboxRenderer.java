/*
 * Hands a new PillboxModel to GeckoLib's item renderer in the constructor; every resource lookup
 * goes to that model, and nothing in the inherited render path is overridden.
 */
package syvilor.client.renderer.backpack;

import syvilor.client.model.backpack.PillboxModel;
import syvilor.items.equipment.backpack.PillboxItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link PillboxItem}: stash icon, dropped and held item, all drawn with {@link
 * PillboxModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class PillboxRenderer extends GeoItemRenderer<PillboxItem> {

    public PillboxRenderer() {
        super(new PillboxModel());
    }
}
