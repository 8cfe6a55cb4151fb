/*
 * Plain item with no added behaviour, limited to single-item stacks.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class NixxorLensItem extends Item {
    public NixxorLensItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
