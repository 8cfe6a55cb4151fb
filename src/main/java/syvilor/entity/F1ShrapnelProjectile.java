/*
 * Short-lived grenade fragment: the projectile base class moves it and detects hits, and this
 * class counts down its lifetime, damages living targets and removes itself on any hit. On a hit
 * it first spawns a BulletImpactEntity at the hit point, but only on the server; the client side
 * only leaves a smoke trail. The remaining age is saved and restored with the entity.
 */
package syvilor.entity;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * F1 grenade fragment — expires after {@link #MAX_AGE} ticks. On block/entity hit,
 * spawns a bullet impact entity at the hit location and removes itself.
 */
public class F1ShrapnelProjectile extends ThrowableProjectile implements ItemSupplier {
  /**
   * Lifetime in ticks: age starts here and drops by one each tick, so a fragment that hits nothing
   * is discarded on its 28th tick.
   */
  private static final int MAX_AGE = 28;
  private static final float FRAGMENT_DAMAGE = 30.0f;

  private static final ItemStack RENDER_ITEM = new ItemStack(Items.IRON_NUGGET);

  private int age = MAX_AGE;

  public F1ShrapnelProjectile(EntityType<? extends F1ShrapnelProjectile> entityType, Level level) {
    super(entityType, level);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {}

  @Override
  public void tick() {
    super.tick();
    // super.tick() may already have run a hit handler that discarded the fragment; stop here so a
    // removed fragment is neither aged nor given smoke.
    if (isRemoved()) return;

    if (--age <= 0) {
      discard();
      return;
    }

    // Smoke only when the remaining age is even (26, 24, ...), so the trail gets one particle
    // every other tick.
    if (level().isClientSide && (age & 1) == 0) {
      level().addParticle(ParticleTypes.SMOKE, getX(), getY(), getZ(), 0, 0, 0);
    }
  }

  @Override
  protected void onHitEntity(EntityHitResult result) {
    Entity target = result.getEntity();
    // The thrower and non-living entities take no damage, but the fragment is still discarded
    // below.
    if (target != getOwner() && target instanceof LivingEntity living) {
      DamageSource src = getOwner() instanceof LivingEntity thrower
          ? damageSources().thrown(this, thrower)
          : damageSources().thrown(this, this);
      living.hurt(src, FRAGMENT_DAMAGE);
      if (!level().isClientSide) {
        Vec3 dir = getDeltaMovement();
        // The impact normal is the travel direction; below a squared speed of 1e-6 (speed 0.001)
        // the vector is too short to normalize reliably, so straight up is used instead.
        Vec3 normal = dir.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : dir.normalize();
        Vec3 pos = result.getLocation();
        BulletImpactEntity impact = new BulletImpactEntity(ModEntities.BULLET_IMPACT.get(), level());
        impact.setPos(pos.x, pos.y, pos.z);
        impact.setImpactData((float) normal.x, (float) normal.y, (float) normal.z,
            (byte) 1);
        level().addFreshEntity(impact);
      }
    }
    discard();
  }

  @Override
  protected void onHitBlock(BlockHitResult result) {
    if (!level().isClientSide) {
      Vec3 pos = result.getLocation();
      Direction face = result.getDirection();
      byte hitType = BulletImpactEntity.classifySurface(level(), result.getBlockPos());
      BulletImpactEntity impact = new BulletImpactEntity(ModEntities.BULLET_IMPACT.get(), level());
      impact.setPos(pos.x, pos.y, pos.z);
      // A block face gives a unit axis vector; for example UP yields (0, 1, 0).
      impact.setImpactData(face.getStepX(), face.getStepY(), face.getStepZ(), hitType);
      level().addFreshEntity(impact);
    }
    discard();
  }

  @Override
  public ItemStack getItem() {
    // Every call returns the same static stack, so callers must not modify it.
    return RENDER_ITEM;
  }

  @Override
  protected void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    tag.putInt("Age", age);
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    // Without the tag the field keeps its initial MAX_AGE.
    if (tag.contains("Age")) age = tag.getInt("Age");
  }
}
