/*
 * Binds a new BearcapBKModel to a GeoItemRenderer typed on BearcapBKItem; that model answers every
 * resource lookup, and no step of the inherited GeckoLib render path is overridden.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.BearcapBKModel;
import syvilor.items.equipment.headwear.BearcapBKItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link BearcapBKItem}: stash icon, dropped and held item, all drawn with
 * {@link BearcapBKModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class BearcapblkRenderer extends GeoItemRenderer<BearcapBKItem> {

    public BearcapblkRenderer() {
        super(new BearcapBKModel());
    }
}
