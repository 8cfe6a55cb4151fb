/*
 * Binds a new ScavBackpackModel to a GeoItemRenderer through the superclass constructor; the model
 * answers geometry, texture and animation lookups, and the rendering is left to inherited GeckoLib
 * code.
 */
package syvilor.client.renderer.backpack;

import syvilor.client.model.backpack.ScavBackpackModel;
import syvilor.items.equipment.backpack.ScavBackpackItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link ScavBackpackItem}: stash icon, dropped and held item, all drawn with
 * {@link ScavBackpackModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class ScavBackpackRenderer extends GeoItemRenderer<ScavBackpackItem> {

    public ScavBackpackRenderer() {
        super(new ScavBackpackModel());
    }
}
