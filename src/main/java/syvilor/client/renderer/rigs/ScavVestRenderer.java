/*
 * Binds the ScavVest item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.ScavVestModel;
import syvilor.items.equipment.rigs.ScavVestItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link ScavVestItem}: stash icon, dropped and held item, all drawn with {@link
 * ScavVestModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class ScavVestRenderer extends GeoItemRenderer<ScavVestItem> {

    /**
     * The model given here supplies geometry, texture and animation for every draw.
     */
    public ScavVestRenderer() {
        super(new ScavVestModel());
    }
}
