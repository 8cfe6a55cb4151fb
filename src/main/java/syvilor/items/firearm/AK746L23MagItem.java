/*
 * Adds no behaviour to AK74MagItem; its constructor only passes the properties on to the parent.
 */
package syvilor.items.firearm;

import net.minecraft.world.item.Item;

public class AK746L23MagItem extends AK74MagItem {
    public AK746L23MagItem(Item.Properties properties) {
        super(properties);
    }
}
