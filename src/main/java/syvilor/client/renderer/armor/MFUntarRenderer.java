/*
 * Binds a new MFUntarModel to a GeoItemRenderer through the superclass constructor; the model
 * supplies every resource, and the rendering itself is left entirely to the inherited GeckoLib
 * code.
 */
package syvilor.client.renderer.armor;

import syvilor.client.model.armor.MFUntarModel;
import syvilor.items.equipment.armor.MFUntarItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link MFUntarItem}: stash icon, dropped and held item, all drawn with {@link
 * MFUntarModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class MFUntarRenderer extends GeoItemRenderer<MFUntarItem> {

    public MFUntarRenderer() {
        super(new MFUntarModel());
    }
}
