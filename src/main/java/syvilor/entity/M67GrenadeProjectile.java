package syvilor.entity;

import syvilor.items.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * M67 fragmentation grenade. Reuses the F1 grenade behaviour with its own fuse,
 * concussion radius, blast radii and fragment count. Entity type is registered as
 * {@code syvilor:m67_grenade} via {@link ModEntities}.
 */
public class M67GrenadeProjectile extends F1GrenadeProjectile {

  /** M67 fuse length in ticks (5 seconds at 20 ticks per second). */
  public static final int M67_FUSE_TICKS = 100;

  /**
   * This two-argument form matches the factory registered in ModEntities.
   */
  public M67GrenadeProjectile(EntityType<? extends M67GrenadeProjectile> entityType, Level level) {
    super(entityType, level);
  }

  public M67GrenadeProjectile(EntityType<? extends M67GrenadeProjectile> entityType, LivingEntity thrower, Level level) {
    super(entityType, thrower, level);
  }

  /**
   * These overrides replace F1GrenadeProjectile's values for this type only; the F1 entity keeps
   * its own.
   */
  @Override
  protected int fuseTicks() {
    return M67_FUSE_TICKS;
  }

  @Override
  protected double concussionRadius() {
    return 11.0;
  }

  @Override
  protected float minBlastRadius() {
    return 4.0f;
  }

  @Override
  protected float maxBlastRadius() {
    return 8.0f;
  }

  @Override
  protected int fragmentCount() {
    return 75;
  }

  @Override
  protected net.minecraft.world.item.Item grenadeItem() {
    // Returns the M67 item rather than the F1 one.
    return ModItems.M67_GRENADE.get();
  }
}
