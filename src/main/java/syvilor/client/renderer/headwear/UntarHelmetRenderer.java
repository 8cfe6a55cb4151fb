/*
 * Binds a new UntarHelmetModel to a GeoItemRenderer through the superclass constructor; the model
 * supplies every resource, and the rendering itself is left entirely to inherited GeckoLib code.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.UntarHelmetModel;
import syvilor.items.equipment.headwear.UntarHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link UntarHelmetItem}: stash icon, dropped and held item, all drawn with
 * {@link UntarHelmetModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class UntarHelmetRenderer extends GeoItemRenderer<UntarHelmetItem> {

    public UntarHelmetRenderer() {
        super(new UntarHelmetModel());
    }
}
