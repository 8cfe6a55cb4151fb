/*
 * Binds the Umka rig item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.UmkaModel;
import syvilor.items.equipment.rigs.UmkaItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link UmkaItem}: stash icon, dropped and held item, all drawn with {@link
 * UmkaModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class UmkaRenderer extends GeoItemRenderer<UmkaItem> {

    /**
     * The model given here supplies geometry, texture and animation for every draw.
     */
    public UmkaRenderer() {
        super(new UmkaModel());
    }
}
