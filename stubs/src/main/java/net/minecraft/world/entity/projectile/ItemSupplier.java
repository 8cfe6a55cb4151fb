// Stand-in for the host's ItemSupplier: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
