// Stand-in for the host's ItemSupplier: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
