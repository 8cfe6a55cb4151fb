/*
 * Creates a GeoItemRenderer whose only customisation is the ComTac2Model passed to the superclass;
 * geometry, texture and animation all come from that model, and drawing is inherited.
 */
package syvilor.client.renderer.earpieces;

import syvilor.client.model.earpieces.ComTac2Model;
import syvilor.items.equipment.earpiece.ComTac2Item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link ComTac2Item}: stash icon, dropped and held item, all drawn with {@link
 * ComTac2Model} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class ComTac2Renderer extends GeoItemRenderer<ComTac2Item> {

    public ComTac2Renderer() {
        super(new ComTac2Model());
    }
}
