/*
 * Walks an idle scav around the shared route waypoints in turn. pickLandmark chooses the waypoint
 * after the last one reached, preferring one with a reachable path, and start sends navigation
 * there. tick tracks progress and drops a waypoint after a stall, and stop records whether the
 * scav arrived and sets a cooldown that canUse counts down before the goal can start again. The
 * scav's exploring flag is set true while a target is being walked to and false whenever the goal
 * stops or gives up.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Passive wandering goal that walks scavs between route waypoints.
 * Yields when the scav has a target, a cover alarm, suspicion or lost contact,
 * is crouching, or has loot nearby.
 * After arriving, the goal stays off for a while so the scav lingers near the
 * waypoint, then moves on to the next one.
 */
public class ScavExploreLandmarkGoal extends Goal {
    /**
     * Its square, 16, is also the literal threshold in canContinueToUse, so the goal ends at the
     * same distance that stop() counts as arriving.
     */
    private static final double ARRIVE_DIST = 4.0;
    private static final double MOVE_SPEED = 0.7;
    private static final int LOOT_WINDOW_TICKS = 100;
    private static final int STUCK_TIMEOUT_TICKS = 100;

    private final ScavEntity scav;
    private BlockPos target;
    private BlockPos lastTarget;
    /**
     * -1 means no index has been chosen yet; nextIndex then starts after lastTarget or at a random
     * waypoint.
     */
    private int nextWaypointIndex = -1;
    private int lootWindowTicks;
    private int stuckTicks;
    private double bestDistSqr;

    public ScavExploreLandmarkGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // The cooldown decrements once per canUse call, not in tick, and while it is above zero
        // the idle checks are not evaluated at all.
        if (this.lootWindowTicks > 0) {
            this.lootWindowTicks--;
            return false;
        }
        return this.isIdle();
    }

    @Override
    public boolean canContinueToUse() {
        // Keeps running while idle and while navigation still has a path, until the scav is within
        // 4 blocks of the block centre; a null target after a stall also ends it here.
        return this.isIdle() && this.target != null && !this.scav.getNavigation().isDone()
                && this.scav.position().distanceToSqr(
                        (double) this.target.getX() + 0.5,
                        (double) this.target.getY(),
                        (double) this.target.getZ() + 0.5) > 16.0;
    }

    private boolean isIdle() {
        return this.scav.getTarget() == null
                && !this.scav.hasCoverAlarm()
                && !this.scav.isSuspicious()
                && !this.scav.isLostContact()
                && !this.scav.isShiftKeyDown()
                && !this.hasNearbyLoot();
    }

    private static final double NEARBY_LOOT_RADIUS = 10.0;

    private boolean hasNearbyLoot() {
        return !this.scav.level().getEntitiesOfClass(
                ItemEntity.class,
                this.scav.getBoundingBox().inflate(NEARBY_LOOT_RADIUS),
                item -> item.isAlive() && !item.getItem().isEmpty()
        ).isEmpty();
    }

    @Override
    public void start() {
        this.target = this.pickLandmark();
        if (this.target != null) {
            this.stuckTicks = 0;
            this.bestDistSqr = this.distanceTo(this.target);
            this.scav.setExploringLandmark(true);
            this.scav.getNavigation().moveTo(
                    (double) this.target.getX() + 0.5,
                    this.target.getY(),
                    (double) this.target.getZ() + 0.5,
                    MOVE_SPEED);
        }
    }

    @Override
    public void stop() {
        // Arrival is measured before navigation stops. Within 4 blocks the scav lingers for 100
        // and the waypoint becomes lastTarget so the next pick skips it; otherwise only a 20
        // cooldown is set.
        boolean arrived = this.target != null && this.distanceTo(this.target) <= ARRIVE_DIST * ARRIVE_DIST;
        this.scav.getNavigation().stop();
        this.scav.setExploringLandmark(false);
        if (arrived) {
            this.lastTarget = this.target;
            this.lootWindowTicks = LOOT_WINDOW_TICKS;
        } else {
            this.lootWindowTicks = 20;
        }
        this.target = null;
    }

    @Override
    public void tick() {
        if (this.target == null) {
            return;
        }

        double distSqr = this.distanceTo(this.target);
        // Progress counts only when the squared distance beats the best by more than 1.0: with a
        // best of 100, a new 99.5 does not count and adds a stuck tick, while 98.9 resets the
        // counter.
        if (distSqr + 1.0 < this.bestDistSqr) {
            this.bestDistSqr = distSqr;
            this.stuckTicks = 0;
            return;
        }

        // After 100 ticks without such progress the waypoint becomes lastTarget so the next pick
        // skips it. The null target then ends the goal, and stop sees no target and sets the 20
        // cooldown again.
        if (++this.stuckTicks >= STUCK_TIMEOUT_TICKS) {
            this.lastTarget = this.target;
            this.target = null;
            this.scav.getNavigation().stop();
            this.scav.setExploringLandmark(false);
            this.lootWindowTicks = 20;
        }
    }

    /**
     * Walks the list once from nextIndex, skipping lastTarget unless it is the only waypoint. The
     * first waypoint with a reachable path wins; failing that, the first one not skipped is used;
     * an empty list gives null.
     */
    private BlockPos pickLandmark() {
        List<BlockPos> points = ScavRouteConfig.get().activeWaypoints();
        if (points.isEmpty()) {
            return null;
        }

        int start = this.nextIndex(points);
        BlockPos fallback = null;
        for (int i = 0; i < points.size(); i++) {
            int index = (start + i) % points.size();
            BlockPos pos = points.get(index);
            if (points.size() > 1 && pos.equals(this.lastTarget)) {
                continue;
            }

            if (fallback == null) {
                fallback = pos;
            }

            // Builds one path per candidate, so a long list with unreachable waypoints costs
            // several path calculations in a single start.
            Path path = this.scav.getNavigation().createPath(pos, 1);
            if (path != null && path.canReach()) {
                this.nextWaypointIndex = (index + 1) % points.size();
                return pos;
            }
        }

        if (fallback != null) {
            // indexOf finds the first equal entry, so with a duplicated position the walk resumes
            // after its first copy.
            this.nextWaypointIndex = (points.indexOf(fallback) + 1) % points.size();
        }
        return fallback;
    }

    /**
     * The stored index is used only while it is still inside the list, which may have shrunk;
     * otherwise the walk resumes after lastTarget, starts at random if there is none, or starts at
     * 0 if lastTarget is no longer listed.
     */
    private int nextIndex(List<BlockPos> points) {
        if (this.nextWaypointIndex >= 0 && this.nextWaypointIndex < points.size()) {
            return this.nextWaypointIndex;
        }

        if (this.lastTarget == null) {
            return this.scav.getRandom().nextInt(points.size());
        }

        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).equals(this.lastTarget)) {
                return (i + 1) % points.size();
            }
        }
        return 0;
    }

    private double distanceTo(BlockPos pos) {
        return this.scav.position().distanceToSqr(
                (double) pos.getX() + 0.5,
                (double) pos.getY(),
                (double) pos.getZ() + 0.5);
    }
}
