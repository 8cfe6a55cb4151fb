package syvilor.entity;

import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Decorative ejected-casing entity.
 *
 * Spin angle accumulates on the client from the casing's speed.
 *
 * Bounce: on the first ground impact the server plays a bounce sound matching
 * the casing type. Additional bounces are silent.
 *
 * Despawn: 120 ticks (6 seconds).
 */
public class ShellCasingEntity extends Entity implements GeoEntity {

  /**
   * DATA_CASING_TYPE syncs these ordinals, so reordering the constants changes the type of
   * existing casings.
   */
  public enum CasingType {
    PISTOL_9X19,   // 9×19 pistol
    RIFLE_762X39,  // 7.62×39 rifle
    SHOTGUN_12G    // 12-gauge shell
  }

  private static final EntityDataAccessor<Integer> DATA_CASING_TYPE =
      SynchedEntityData.defineId(ShellCasingEntity.class, EntityDataSerializers.INT);

  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

  /** True once the casing has bounced at least once (bounce sound played). */
  private boolean bouncedOnce = false;

  /**
   * Despawn timer — server-authoritative only.
   * Incremented each server tick; entity is discarded at 120 ticks (6 seconds).
   */
  private int despawnTimer = 0;

  /** Spin angle — pure client accumulation. */
  public float spinAngle = 0f;

  public ShellCasingEntity(EntityType<?> type, Level level) {
    super(type, level);
    // Rendered even where vanilla frustum culling would skip it.
    this.noCulling = true;
  }

  public CasingType getCasingType() {
    int ord = this.entityData.get(DATA_CASING_TYPE);
    CasingType[] vals = CasingType.values();
    // Out-of-range ordinals fall back to the pistol casing.
    if (ord < 0 || ord >= vals.length) return CasingType.PISTOL_9X19;
    return vals[ord];
  }

  public void setCasingType(CasingType type) {
    this.entityData.set(DATA_CASING_TYPE, type.ordinal());
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    builder.define(DATA_CASING_TYPE, CasingType.PISTOL_9X19.ordinal());
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) { }

  /**
   * Nothing is persisted, so a reloaded casing restarts its 120-tick timer at 0 and may play its
   * bounce sound again.
   */
  @Override
  protected void addAdditionalSaveData(CompoundTag tag) { }

  /**
   * Per-tick casing physics.
   *
   * Collision is handled by the vanilla {@link MoverType#SELF} move.
   *
   * Air phase: 0.99 XZ drag + custom gravity (0.04 blocks/t²).
   * Ground impact (|velY| > 0.08 before the move):
   *            XZ * 0.55 friction damping, Y bounces at -velY * 0.38.
   * Rolling (|velY| <= 0.08, onGround):
   *            XZ * 0.70 roll-friction, Y zeroed, stops below 0.01 blocks/t.
   *
   * Sound: plays a one-shot positional bounce sound on the first impact tick
   *        only, via {@link PositionalAudio}.
   *        Switches on rifle, 12-gauge shotgun, and 9mm pistol otherwise.
   */
  @Override
  public void tick() {
    // super.tick() runs first; on the final tick the despawn check returns before any movement.
    super.tick();

    // ── Server-authority despawn ─────────────────────────────────────
    if (!this.level().isClientSide) {
      despawnTimer++;
      // Only the server discards; clients drop the casing when the server removes it.
      if (despawnTimer >= 120) {
        this.discard();
        return;
      }
    }

    // ── 1. Gravity and air drag ─────────────────────────────────────────
    Vec3 vel = this.getDeltaMovement();
    // Gravity applies only while airborne or rising, so resting casings gain no downward speed.
    if (!this.onGround() || vel.y > 0) {
      this.setDeltaMovement(vel.x * 0.99, vel.y - 0.04, vel.z * 0.99);
    }
    Vec3 preMoveVel = this.getDeltaMovement();

    // ── 2. Issue synchronous vanilla collision move ──────────────────────
    this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());

    // ── 3. Client-side spin animation ────────────────────────────────────
    if (this.level().isClientSide) {
      // Degrees added per tick, from the speed before the move: 0.5 blocks per tick adds 180.
      spinAngle += (float) (preMoveVel.length() * 360.0);
    }

    // ── 4. Ground impact damping + rolling ───────────────────────────────
    if (this.onGround()) {
      double impactY = preMoveVel.y; // negative = moving downward
      // Example: landing at -0.3 bounces up at 0.114 with XZ scaled by 0.55; at 0.08 or slower it
      // rolls.
      if (Math.abs(impactY) > 0.08) {
        // Ground impact: bounce and friction
        this.setDeltaMovement(
            preMoveVel.x * 0.55,
            -impactY * 0.38,
            preMoveVel.z * 0.55);

        // First-impact bounce sound — server-authoritative (type is server-synced)
        if (!bouncedOnce) {
          if (!this.level().isClientSide) {
            SoundEvent bounceSound;
            switch (getCasingType()) {
              case RIFLE_762X39  -> bounceSound = ModSounds.SHELL_556.get();
              case SHOTGUN_12G   -> bounceSound = ModSounds.SHELL_12G.get();
              default            -> bounceSound = ModSounds.SHELL_9MM.get();
            }
            // The random term spreads the value between 1.25 and 1.5, so repeated casings do not
            // sound identical.
            PositionalAudio.playPositional((net.minecraft.server.level.ServerLevel) this.level(),
                position(), bounceSound, SoundSource.PLAYERS,
                null, 0.18f, 1.25f + this.random.nextFloat() * 0.25f, 8.0);
          }
          // Set on both sides so neither side tries again, though only the server plays the sound.
          bouncedOnce = true;
        }
      } else {
        // Rolling: low-friction deceleration on XZ, stop at threshold
        Vec3 cur = this.getDeltaMovement();
        cur = new Vec3(cur.x * 0.70, 0.0, cur.z * 0.70);
        // 0.0001 is a squared value, so the casing stops below 0.01 blocks per tick.
        if (cur.horizontalDistanceSqr() < 0.0001) {
          cur = Vec3.ZERO;
        }
        this.setDeltaMovement(cur);
      }
    }
  }

  @Override
  public boolean isPickable() { return false; }

  @Override
  public boolean isPushable() { return false; }

  // ── Silent — bounce sound plays explicitly in tick() ────────────────────
  @Override
  protected void playStepSound(net.minecraft.core.BlockPos pos,
                                net.minecraft.world.level.block.state.BlockState state) {}

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
