/*
 * Supplies a new PACAModel to GeckoLib's item renderer through the constructor; all resource
 * lookups go to that model, and the inherited render path runs without any override.
 */
package syvilor.client.renderer.armor;

import syvilor.client.model.armor.PACAModel;
import syvilor.items.equipment.armor.PACAItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link PACAItem}: stash icon, dropped and held item, all drawn with {@link
 * PACAModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class PACARenderer extends GeoItemRenderer<PACAItem> {

    public PACARenderer() {
        super(new PACAModel());
    }
}
