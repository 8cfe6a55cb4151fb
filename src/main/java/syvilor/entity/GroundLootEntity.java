package syvilor.entity;

import syvilor.client.GroundLootClientData;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchableContainer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Item entity representing a physical item lying on the ground during a raid.
 *
 * Physics lifecycle:
 *   - Entities created with the 5-arg constructor spawn with physicsActive=false and zero
 *     velocity; they fall under gravity and stop on ground contact.
 *   - Entities created with the 6-arg constructor carry an initial velocity and are marked
 *     physicsActive=true at birth.
 *   - Bounce/roll ground physics only operate while physicsActive=true. On ground contact,
 *     bounce/roll velocity is damped.
 */
public class GroundLootEntity extends ItemEntity implements SearchableContainer {

  @Override
  public boolean isSearchableBy(net.minecraft.world.entity.Entity entity) {
      // Free when unclaimed, when already held by this entity, or when held by a searcher that has
      // died.
      return this.searcher == null || this.searcher == entity || !this.searcher.isAlive();
  }

  @Override
  public void claimSearcher(net.minecraft.world.entity.Entity entity) {
      // Overwrites any current claim without checking isSearchableBy.
      this.searcher = entity;
  }

  @Override
  public void releaseSearcher(net.minecraft.world.entity.Entity entity) {
      // A release from an entity that does not hold the claim leaves the current searcher in
      // place.
      if (this.searcher == entity) {
          this.searcher = null;
      }
  }
  private boolean physicsActive = false;

  @Override
    public boolean isStillPresent() {
        return this.isAlive();
    }

    @Override
    public net.minecraft.world.phys.Vec3 searchWorldPosition() {
        return this.position();
    }

  // ── SearchableContainer state ──────────────────────────────────────────
  private Entity searcher;
  private ContainerSearchState searchState = ContainerSearchState.NOT_SEARCHED;

  @Override
  public ContainerSearchState getSearchState() { return searchState; }

  @Override
  public void setSearchState(ContainerSearchState state) { this.searchState = state; }

  private int savedRevealedCount = 0;


  @Override
  public int getSavedRevealedCount() { return savedRevealedCount; }

  @Override
  public void saveSearchProgress(int revealedCount) { this.savedRevealedCount = revealedCount; }

  @Override
  public void clearSearchProgress() { this.savedRevealedCount = 0; }
  // ───────────────────────────────────────────────────────────────────────

  /** Constructor used by the entity type factory. */
  public GroundLootEntity(EntityType<? extends ItemEntity> type, Level level) {
    super(type, level);
  }

  /** Creates a ground-loot entity at zero velocity with physics inactive. */
  public GroundLootEntity(Level level, double x, double y, double z, ItemStack stack) {
    super(ModEntities.GROUND_LOOT.get(), level);
    this.setPos(x, y, z);
    this.setItem(stack);
    // A pickup delay that never counts down, together with the empty playerTouch, blocks vanilla
    // pickup.
    this.setPickUpDelay(Integer.MAX_VALUE);
    this.setDeltaMovement(0, 0, 0);
    this.physicsActive = false;
    initSearchStateFromStack(stack);
  }

  /** Creates a ground-loot entity with initial velocity and physics active. */
  public GroundLootEntity(Level level, double x, double y, double z, ItemStack stack, Vec3 initialVelocity) {
    super(ModEntities.GROUND_LOOT.get(), level);
    this.setPos(x, y, z);
    this.setItem(stack);
    this.setPickUpDelay(Integer.MAX_VALUE);
    this.setDeltaMovement(initialVelocity);
    this.physicsActive = true;
    initSearchStateFromStack(stack);
  }

  /**
   * Only a container stack already marked searched starts as SEARCHED; every other stack keeps
   * NOT_SEARCHED.
   */
  private void initSearchStateFromStack(ItemStack stack) {
    if (GroundContainerUtil.isContainer(stack) && GroundContainerUtil.isSearched(stack)) {
      this.searchState = ContainerSearchState.SEARCHED;
    }
  }

  /**
   * Per-tick entity logic.
   *
   * Active physics behaviour (physicsActive=true + onGround):
   *   - Downward velocity  > 0.2 blocks/tick: bounce at velY * -0.38, XZ * 0.55
   *   - Downward velocity <= 0.2 blocks/tick: roll on the ground — XZ * 0.72 friction, Y zeroed.
   *     Roll to a full stop once horizontalDistanceSqr < 0.0004.
   * Inactive physics: entity stops as soon as it is on the ground; no bouncing.
   */
  @Override
  public void tick() {
    // 1. Apply gravity and horizontal air drag
    Vec3 vel = this.getDeltaMovement();
    // Replaces ItemEntity's tick entirely, since super.tick() is not called. Gravity applies only
    // while airborne or rising, so resting loot gains no downward speed.
    if (!this.onGround() || vel.y > 0) {
      this.setDeltaMovement(vel.add(0, -0.04, 0));
      this.setDeltaMovement(this.getDeltaMovement().multiply(0.99, 1.0, 0.99));
    }

    // The velocity from before move() is kept because a collision can change it, which would hide
    // the landing speed.
    Vec3 preMoveVel = this.getDeltaMovement();
    this.move(MoverType.SELF, this.getDeltaMovement());

    // 2. Bounce/roll ground physics only while physics is active
    if (!physicsActive) {
      // Inactive loot falls straight down and stops dead on first ground contact.
      if (this.onGround()) this.setDeltaMovement(Vec3.ZERO);
      return;
    }

    if (this.onGround()) {
      double impactY = preMoveVel.y;
      // Example: landing at -0.5 gives an upward 0.19 with XZ scaled by 0.55; landing at -0.15
      // rolls instead.
      if (impactY < -0.2) {
        this.setDeltaMovement(preMoveVel.x * 0.55, -impactY * 0.38, preMoveVel.z * 0.55);
      } else {
        // Uses the post-move velocity, so any change move() made on contact carries into the roll.
        Vec3 cur = this.getDeltaMovement();
        cur = new Vec3(cur.x * 0.72, 0.0, cur.z * 0.72);
        // 0.0004 is a squared value, so the loot stops below 0.02 blocks per tick horizontally.
        if (cur.horizontalDistanceSqr() < 0.0004) {
          cur = Vec3.ZERO;
        }
        this.setDeltaMovement(cur);
      }
    }
  }

  public boolean isPhysicsActive() { return physicsActive; }

  /** Creates a copy of this entity with a copied item stack and the same physics state. */
  public GroundLootEntity copy() {
    // Goes through the zero-velocity constructor, so the copy starts at rest. Search state comes
    // only from the stack; the searcher and saved progress are not carried over.
    GroundLootEntity copy = new GroundLootEntity(
        this.level(), this.getX(), this.getY(), this.getZ(), this.getItem().copy());
    copy.physicsActive = this.physicsActive;
    return copy;
  }

  /**
   * Glow check — only true on the client for the entity whose id is stored in
   * {@link GroundLootClientData#hoveredEntityId}. The server always returns {@code false}.
   */
  public boolean isCurrentlyGlowing() {
    if (level().isClientSide) {
      // Only the client-side hover id decides the glow.
      return syvilor.client.GroundLootClientData.hoveredEntityId == this.getId();
    }
    return false;
  }

  @Override
  public void playerTouch(Player player) {
    /*
     * No auto-pickup: walking over ground loot does not collect it.
     *
     * Do not call super.playerTouch() here.
     */
  }

  @Override
  public void addAdditionalSaveData(CompoundTag compound) {
    super.addAdditionalSaveData(compound);
    compound.putBoolean("IsGroundLoot", true);
    // Only physics state is saved here; search state, saved progress and the searcher are not
    // written.
    compound.putBoolean("PhysicsActive", physicsActive);
  }

  @Override
  public void readAdditionalSaveData(CompoundTag compound) {
    super.readAdditionalSaveData(compound);
    // A missing tag reads as false, so such a save loads with physics inactive.
    physicsActive = compound.getBoolean("PhysicsActive");
  }

}
