/*
 * A behaviorless item type; each stack holds at most one.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class ElectricDrillItem extends Item {
    public ElectricDrillItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
