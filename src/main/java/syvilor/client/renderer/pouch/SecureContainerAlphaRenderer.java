/*
 * Binds the secure container item to its GeckoLib model, with no state or transform of its own.
 */
package syvilor.client.renderer.pouch;

import syvilor.client.model.pouch.SecureContainerAlphaModel;
import syvilor.items.equipment.pouch.SecureContainerAlphaItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link SecureContainerAlphaItem}: stash icon, dropped and held item, all drawn
 * with {@link SecureContainerAlphaModel} in its rest pose. Placement per display context comes
 * from the item's display transforms.
 */
public class SecureContainerAlphaRenderer extends GeoItemRenderer<SecureContainerAlphaItem> {

    /**
     * The model passed here supplies geometry, texture and animation for every draw.
     */
    public SecureContainerAlphaRenderer() {
        super(new SecureContainerAlphaModel());
    }
}
