/*
 * Wraps a new SixSh118Model in GeckoLib's item renderer via the constructor; all resources come
 * from that model instance, and the inherited render path runs without any override.
 */
package syvilor.client.renderer.backpack;

import syvilor.client.model.backpack.SixSh118Model;
import syvilor.items.equipment.backpack.SixSh118Item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link SixSh118Item}: stash icon, dropped and held item, all drawn with {@link
 * SixSh118Model} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class SixSh118Renderer extends GeoItemRenderer<SixSh118Item> {

    public SixSh118Renderer() {
        super(new SixSh118Model());
    }
}
