/*
 * Plain item with no behaviour of its own, stacking to one.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class PackOfScrewsItem extends Item {
    public PackOfScrewsItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
