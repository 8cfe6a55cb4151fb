/*
 * Gives GeckoLib's item renderer a new UseccapCoyoteModel for the UsecapCoyoteItem type; geometry,
 * texture and animation come from that model, and no step of the inherited render path is
 * overridden.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.UseccapCoyoteModel;
import syvilor.items.equipment.headwear.UsecapCoyoteItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link UsecapCoyoteItem}: stash icon, dropped and held item, all drawn with
 * {@link UseccapCoyoteModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class UseccapCoyoteRenderer extends GeoItemRenderer<UsecapCoyoteItem> {

    public UseccapCoyoteRenderer() {
        super(new UseccapCoyoteModel());
    }
}
