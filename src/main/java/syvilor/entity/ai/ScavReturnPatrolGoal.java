/*
 * Walks an idle scav back to its patrol anchor. It starts only when the scav has no target, alarm,
 * suspicion, lost contact or landmark exploration and is more than 20 blocks from the anchor, and
 * it continues until within 6 blocks or one of those states returns. The gap between the two
 * distances keeps it from toggling at a single boundary.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class ScavReturnPatrolGoal extends Goal {

    private static final double RETURN_TRIGGER_DIST = 20.0;
    private static final double ARRIVE_DIST = 6.0;
    private static final double MOVE_SPEED = 0.8;

    private final ScavEntity scav;

    public ScavReturnPatrolGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return isFreeToReturn() && farFromAnchor(RETURN_TRIGGER_DIST);
    }

    @Override
    public boolean canContinueToUse() {
        return isFreeToReturn() && farFromAnchor(ARRIVE_DIST);
    }

    private boolean isFreeToReturn() {
        return scav.getTarget() == null
                && !scav.hasCoverAlarm()
                && !scav.isSuspicious()
                && !scav.isLostContact()
                && !scav.isExploringLandmark();
    }

    private boolean farFromAnchor(double dist) {
        Vec3 anchor = scav.getPatrolAnchor();
        // Without an anchor the scav never counts as far away, so the goal neither starts nor
        // continues.
        return anchor != null && scav.position().distanceToSqr(anchor) > dist * dist;
    }

    @Override
    public void start() {
        Vec3 anchor = scav.getPatrolAnchor();
        if (anchor != null) {
            scav.getNavigation().moveTo(anchor.x, anchor.y, anchor.z, MOVE_SPEED);
        }
    }

    @Override
    public void stop() {
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        // If the path ends while the scav is still more than 6 blocks out, a new path to the
        // anchor is issued.
        if (scav.getNavigation().isDone()) {
            Vec3 anchor = scav.getPatrolAnchor();
            if (anchor != null) scav.getNavigation().moveTo(anchor.x, anchor.y, anchor.z, MOVE_SPEED);
        }
    }
}
