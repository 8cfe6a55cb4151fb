/*
 * Wraps a new BNTIZhuk3Model in GeckoLib's item renderer through the superclass constructor; every
 * resource lookup goes to that model and the inherited render path is used unchanged.
 */
package syvilor.client.renderer.armor;

import syvilor.client.model.armor.BNTIZhuk3Model;
import syvilor.items.equipment.armor.BNTIZhuk3Item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link BNTIZhuk3Item}: stash icon, dropped and held item, all drawn with
 * {@link BNTIZhuk3Model} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class BNTIZhuk3Renderer extends GeoItemRenderer<BNTIZhuk3Item> {

    public BNTIZhuk3Renderer() {
        super(new BNTIZhuk3Model());
    }
}
