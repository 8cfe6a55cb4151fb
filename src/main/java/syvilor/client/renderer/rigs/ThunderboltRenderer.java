/*
 * Binds the Thunderbolt rig item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.ThunderboltModel;
import syvilor.items.equipment.rigs.ThunderboltItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link ThunderboltItem}: stash icon, dropped and held item, all drawn with
 * {@link ThunderboltModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class ThunderboltRenderer extends GeoItemRenderer<ThunderboltItem> {

    /**
     * The model given here supplies geometry, texture and animation for every draw.
     */
    public ThunderboltRenderer() {
        super(new ThunderboltModel());
    }
}
