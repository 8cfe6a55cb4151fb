/*
 * Provides a brief server-side light: on its first server tick it puts a level-14 light block in
 * its own block position if that block is air. On the third tick it removes that light and
 * discards itself.
 */
package syvilor.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ephemeral, server-authoritative muzzle-flash light entity.
 * Places a temporary light block and is not saved.
 */
public class MuzzleFlashLightEntity extends Entity {
  private static final int LIFETIME = 3;
  private int age = 0;
  private boolean placedLight = false;
  private net.minecraft.core.BlockPos lightPos = null;

  public MuzzleFlashLightEntity(EntityType<?> type, Level level) {
    super(type, level);
    this.noPhysics = true;
  }

  @Override
  public void tick() {
    // Clients only count age; the block changes come from the server.
    if (this.level().isClientSide()) {
      age++;
      return;
    }

    age++;

    if (age == 1 && !placedLight) {
      lightPos = blockPosition();
      if (level().getBlockState(lightPos).isAir()) {
        // Flag 2 sends the change to clients without updating neighbouring blocks.
        level().setBlock(lightPos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 14), 2);
        placedLight = true;
      }
    }

    if (age >= LIFETIME) {
      // Remove the block only if it is still a light block, so a block placed there since then is
      // left alone.
      if (placedLight && lightPos != null && level().getBlockState(lightPos).is(Blocks.LIGHT)) {
        level().removeBlock(lightPos, false);
      }
      discard();
    }
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) { }

  @Override
  protected void addAdditionalSaveData(CompoundTag tag) { }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) { }

  @Override
  public boolean isPickable() { return false; }

  @Override
  public boolean isPushable() { return false; }

  /**
   * Left out of chunk saves; the entity exists only for its three-tick life.
   */
  @Override
  public boolean shouldBeSaved() { return false; }
}
