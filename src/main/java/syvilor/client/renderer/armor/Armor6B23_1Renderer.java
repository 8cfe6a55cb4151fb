/*
 * Binds the GeckoLib item renderer to Armor6B23_1Model, leaving all drawing to the base renderer.
 */
package syvilor.client.renderer.armor;

import syvilor.client.model.armor.Armor6B23_1Model;
import syvilor.items.equipment.armor.Armor6B23_1Item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link Armor6B23_1Item}: stash icon, dropped and held item, all drawn with
 * {@link Armor6B23_1Model} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class Armor6B23_1Renderer extends GeoItemRenderer<Armor6B23_1Item> {

    /**
     * Each renderer builds its own model instance; the base class draws every item display context
     * with it.
     */
    public Armor6B23_1Renderer() {
        super(new Armor6B23_1Model());
    }
}
