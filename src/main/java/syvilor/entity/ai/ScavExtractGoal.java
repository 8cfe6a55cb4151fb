/*
 * Sends a scav that carries a full rig or backpack to an extraction point once a random lifetime
 * has passed, and discards it from the world when it gets within the arrival radius. canUse checks
 * the config flag, the lifetime, a retry delay, the gear, that the scav is idle and that an
 * extract exists. start picks the point and paths there. tick discards the scav on arrival,
 * measures progress and re-paths when navigation ends. If progress stalls, tick clears the target
 * and sets retryDelayTicks, which only canUse counts down, so the goal stays off for that many
 * canUse calls.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.pathfinder.Path;

public class ScavExtractGoal extends Goal {
    private static final double NEARBY_LOOT_RADIUS = 10.0;

    private final ScavEntity scav;
    private final ScavAiConfig.Objective config;
    private final int extractionReadyTick;
    private BlockPos target;
    private int stuckTicks;
    private int retryDelayTicks;
    /**
     * Smallest squared distance seen since start; a tick counts as progress only when the new
     * distance beats it by more than 1.0.
     */
    private double bestDistSqr;

    public ScavExtractGoal(ScavEntity scav) {
        this.scav = scav;
        this.config = ScavAiConfig.get().objective;
        this.setFlags(EnumSet.of(Flag.MOVE));

        // Negative settings clamp to zero and a max below min collapses to min, so nextInt always
        // gets a positive bound; e.g. min 6000 and max 12000 draw 0..6000, so the ready tick lands
        // in 6000..12000.
        int min = Math.max(0, this.config.extractMinLifetimeTicks);
        int max = Math.max(min, this.config.extractMaxLifetimeTicks);
        this.extractionReadyTick = min + (max > min ? scav.getRandom().nextInt(max - min + 1) : 0);
    }

    @Override
    public boolean canUse() {
        if (!this.config.scavExtractEnabled || this.scav.tickCount < this.extractionReadyTick) {
            return false;
        }
        if (this.retryDelayTicks > 0) {
            this.retryDelayTicks--;
            return false;
        }
        return this.scav.hasFullRigOrBackpack()
                && isFree()
                && this.pickExtract() != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Arrival is checked here as well, so the goal ends once the scav is within range and stop
        // then discards it.
        return this.target != null
                && this.scav.hasFullRigOrBackpack()
                && isFree()
                && this.distanceTo(this.target) > this.arriveDistanceSqr();
    }

    @Override
    public void start() {
        this.target = this.pickExtract();
        if (this.target == null) {
            // The 20-tick floor keeps a zero or negative setting from retrying on every call.
            this.retryDelayTicks = Math.max(20, this.config.extractRetryDelayTicks);
            return;
        }
        this.stuckTicks = 0;
        this.bestDistSqr = this.distanceTo(this.target);
        this.scav.getNavigation().moveTo(
                this.target.getX() + 0.5,
                this.target.getY(),
                this.target.getZ() + 0.5,
                this.config.extractMoveSpeed
        );
    }

    @Override
    public void stop() {
        // Arrival must be measured before navigation stops; a scav that arrived but became busy (a
        // target, an alarm, loot nearby) is kept and only loses its target.
        boolean arrived = this.target != null && this.distanceTo(this.target) <= this.arriveDistanceSqr();
        this.scav.getNavigation().stop();
        if (arrived && this.scav.isAlive() && isFree()) {
            this.scav.discard();
            return;
        }
        this.target = null;
    }

    @Override
    public void tick() {
        if (this.target == null) {
            return;
        }

        double dist = this.distanceTo(this.target);
        if (dist <= this.arriveDistanceSqr()) {
            this.scav.discard();
            return;
        }

        // Example: with a best of 100.0, a distance of 99.5 is not progress and counts toward
        // stuck, while 98.9 resets the counter and skips the re-path check this tick.
        if (dist + 1.0 < this.bestDistSqr) {
            this.bestDistSqr = dist;
            this.stuckTicks = 0;
            return;
        }

        this.stuckTicks++;
        // The timeout also has a 20-tick floor; clearing the target makes canContinueToUse fail,
        // so stop runs next.
        if (this.stuckTicks >= Math.max(20, this.config.extractStuckTimeoutTicks)) {
            this.retryDelayTicks = Math.max(20, this.config.extractRetryDelayTicks);
            this.target = null;
            this.scav.getNavigation().stop();
            return;
        }

        // Re-issues the path whenever navigation finishes short of the point.
        if (this.scav.getNavigation().isDone()) {
            this.scav.getNavigation().moveTo(
                    this.target.getX() + 0.5,
                    this.target.getY(),
                    this.target.getZ() + 0.5,
                    this.config.extractMoveSpeed
            );
        }
    }

    /**
     * Ближайший из ДОСТИЖИМЫХ. Прогоняем createPath по отсортированным по
     * дистанции точкам до первой, к которой есть путь.
     *
     * Fallback: если ни один не достижим — возвращаем первый из списка.
     * Тогда scav всё равно идёт к экстракту, вместо того чтоб
     * вообще не расходиться.
     */
    private BlockPos pickExtract() {
        // Sorting by squared distance and then filtering lazily means createPath runs only until
        // the first reachable point. If none can be reached, the first entry of the configured
        // list is used, not the nearest.
        List<BlockPos> extracts = ScavRouteConfig.get().activeExtracts();
        if (extracts.isEmpty()) {
            return null;
        }
        return extracts.stream()
                .sorted(Comparator.comparingDouble(this::distanceTo))
                .filter(pos -> {
                    Path path = this.scav.getNavigation().createPath(pos, 1);
                    return path != null && path.canReach();
                })
                .findFirst()
                .orElse(extracts.get(0));
    }

    private boolean isFree() {
        return this.scav.isAlive()
                && this.scav.getTarget() == null
                && !this.scav.hasCoverAlarm()
                && !this.scav.isSuspicious()
                && !this.scav.isLostContact()
                && !this.scav.isReloading()
                && !this.scav.isHealing()
                && !this.hasNearbyLoot();
    }

    /**
     * Any live, non-empty dropped item within 10 blocks of the bounding box counts as loot and
     * keeps the scav from extracting.
     */
    private boolean hasNearbyLoot() {
        return !this.scav.level()
                .getEntitiesOfClass(ItemEntity.class, this.scav.getBoundingBox().inflate(NEARBY_LOOT_RADIUS),
                        item -> item.isAlive() && !item.getItem().isEmpty())
                .isEmpty();
    }

    private double arriveDistanceSqr() {
        return this.config.extractArriveDistance * this.config.extractArriveDistance;
    }

    private double distanceTo(BlockPos pos) {
        // Distance is measured to the block's horizontal centre at its base, the same point passed
        // to moveTo.
        return this.scav.position().distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }
}
