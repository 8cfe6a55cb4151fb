/*
 * Picks the nearest non-empty item entity within 10 blocks, walks to it, crouches for a random
 * pause, then offers a copy of its stack to the scav. The entity is discarded only if the scav
 * accepts the item. Each target gets a single attempt: after the pause the target is cleared
 * whatever the outcome, so the goal ends. Nothing records a failed item, so a later scan can pick
 * it again. Scans are gated by the cover alarm, by having a target, and by a call-count cooldown.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.sounds.PositionalAudio;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Walks to the nearest loose {@link ItemEntity} on the ground and equips/places it via
 * {@link ScavEntity#tryStoreOrEquip}.
 */
public class ScavPickupItemGoal extends Goal {
    private static final double SEARCH_RADIUS = 10.0;
    /**
     * 1.5 blocks, compared against squared distance to the item entity.
     */
    private static final double PICKUP_RADIUS_SQR = 2.25;
    private static final double MOVE_SPEED = 1.0;
    /**
     * Scans happen at most every 11th canUse call.
     */
    private static final int RECHECK_INTERVAL = 10;
    /**
     * nextInt(16) gives pauses of 15..30 ticks inclusive.
     */
    private static final int PAUSE_TICKS_MIN = 15;
    private static final int PAUSE_TICKS_MAX = 30;

    private final ScavEntity scav;
    private ItemEntity targetItem;
    private int cooldown;
    private int pauseTicks;

    public ScavPickupItemGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (this.scav.hasCoverAlarm() || this.scav.getTarget() != null) return false;
        if (this.cooldown > 0) { this.cooldown--; return false; }
        this.cooldown = RECHECK_INTERVAL;
        this.targetItem = findNearestItem();
        return this.targetItem != null;
    }

    @Override
    public boolean canContinueToUse() {
        // isAlive fails once the item has been picked up elsewhere, merged or despawned.
        return this.targetItem != null
                && this.targetItem.isAlive()
                && !this.scav.hasCoverAlarm()
                && this.scav.getTarget() == null;
    }

    @Override
    public void start() {
        this.pauseTicks = 0;
        if (this.targetItem != null) {
            this.scav.getNavigation().moveTo(
                    this.targetItem.getX(), this.targetItem.getY(), this.targetItem.getZ(),
                    MOVE_SPEED);
        }
    }

    @Override
    public void stop() {
        this.targetItem = null;
        this.pauseTicks = 0;
        this.scav.setShiftKeyDown(false);
    }

    @Override
    public void tick() {
        if (this.targetItem == null) return;

        if (this.pauseTicks > 0) {
            this.scav.getLookControl().setLookAt(this.targetItem.getX(), this.targetItem.getY(), this.targetItem.getZ());
            this.pauseTicks--;
            if (this.pauseTicks == 0) {
                // The pickup attempt happens only when the pause reaches zero, and the target is
                // dropped even if the item did not fit.
                this.scav.setShiftKeyDown(false);
                tryPickUp(this.targetItem);
                this.targetItem = null;
            }
            return;
        }

        // For example, 1.2 blocks away gives 1.44 ≤ 2.25, which starts the crouch pause.
        if (this.scav.distanceToSqr(this.targetItem) <= PICKUP_RADIUS_SQR) {
            this.scav.getNavigation().stop();
            this.scav.setShiftKeyDown(true);
            this.pauseTicks = PAUSE_TICKS_MIN + this.scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
            return;
        }

        // Re-paths only after the previous navigation has finished.
        if (this.scav.getNavigation().isDone()) {
            this.scav.getNavigation().moveTo(
                    this.targetItem.getX(), this.targetItem.getY(), this.targetItem.getZ(),
                    MOVE_SPEED);
        }
    }

    /**
     * The whole stack is offered as a copy; on acceptance the entity is discarded, and the pickup
     * sound plays with pitch 0.9..1.1. Unlike the container goals, no alert is raised here.
     */
    private void tryPickUp(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        if (stack.isEmpty()) return;
        if (this.scav.tryStoreOrEquip(stack.copy())) {
            itemEntity.discard();
            if (this.scav.level() instanceof ServerLevel server) {
                PositionalAudio.playPositional(server, this.scav.position(),
                        SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, null,
                        0.6F, 0.9F + this.scav.getRandom().nextFloat() * 0.2F, 12.0);
            }
        }
    }

    private ItemEntity findNearestItem() {
        AABB box = this.scav.getBoundingBox().inflate(SEARCH_RADIUS);
        // The box is a cube, so closerThan narrows it to a 10-block sphere; the nearest candidate
        // by squared distance wins.
        List<ItemEntity> candidates = this.scav.level().getEntitiesOfClass(ItemEntity.class, box,
                e -> e.isAlive()
                        && !e.getItem().isEmpty()
                        && e.closerThan(this.scav, SEARCH_RADIUS));
        return candidates.stream()
                .min(Comparator.comparingDouble(this.scav::distanceToSqr))
                .orElse(null);
    }
}
