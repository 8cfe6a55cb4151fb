// Stand-in for the host's ThrowableProjectile: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.projectile;

public class ThrowableProjectile {
}
