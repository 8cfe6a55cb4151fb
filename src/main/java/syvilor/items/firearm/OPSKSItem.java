/*
 * Subclass of the SKS that changes only the attachment slot list; stats, reload timing, the
 * renderer and the static animation start ticks are all inherited and shared with SKSItem.
 */
package syvilor.items.firearm;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * OP-SKS: the hunting SKS. Everything comes from {@link SKSItem} except the dovetail scope mount
 * slot; the SKS models pick the OP-SKS texture and mount bone for this class.
 */
public class OPSKSItem extends SKSItem {

    public OPSKSItem(Item.Properties properties) {
        super(properties);
    }

    /** The dovetail mount sits in "mount". */
    @Override
    public List<String> getModSlots() {
        // Slot order is kept from this list.
        return List.of("muzzle", "sight", "mount", "tactical", "ammo");
    }
}
