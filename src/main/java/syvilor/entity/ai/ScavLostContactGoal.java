/*
 * While the scav has no target and reports lost contact, walks to the last known target position
 * and keeps sweeping its gaze. The sweep turns that position by a random yaw around the scav,
 * re-rolled after a random number of ticks. All tuning values are read once from ScavAiConfig at
 * construction. The goal ends as soon as a target is set or lost contact clears.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Search behavior after contact with the target is lost. The scav walks to the last known target
 * position and periodically sweeps its gaze by a random yaw offset around that position, so it
 * reads as actively trying to reacquire the target.
 */
public class ScavLostContactGoal extends Goal {
    private final ScavEntity scav;
    private final double moveSpeed;
    /**
     * Squared distance; inside it the scav stops walking but keeps scanning.
     */
    private final double arriveDistSqr;
    private final int scanRetargetTicksMin;
    private final int scanRetargetTicksMax;
    private final double scanSweepDeg;
    /**
     * Countdown to the next yaw re-roll; start resets it to 0, so the first tick rolls a fresh
     * offset.
     */
    private int scanRetargetTicks;
    private double scanYawOffsetDeg;

    public ScavLostContactGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        ScavAiConfig.Perception perception = ScavAiConfig.get().perception;
        this.moveSpeed = perception.lostContactMoveSpeed;
        this.arriveDistSqr = perception.lostContactArriveDistSqr;
        this.scanRetargetTicksMin = perception.lostContactScanRetargetTicksMin;
        this.scanRetargetTicksMax = perception.lostContactScanRetargetTicksMax;
        this.scanSweepDeg = perception.lostContactScanSweepDeg;
    }

    @Override
    public boolean canUse() {
        return this.scav.getTarget() == null && this.scav.isLostContact();
    }

    @Override
    public boolean canContinueToUse() {
        return this.scav.getTarget() == null && this.scav.isLostContact();
    }

    @Override
    public void start() {
        this.scanRetargetTicks = 0;
    }

    @Override
    public void stop() {
        this.scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        Vec3 pos = this.scav.getLastKnownTargetPos();
        if (pos == null) return;

        // Post-decrement: the roll happens once the counter has dropped to zero or below, then it
        // is reset to a value in min..max inclusive.
        if (this.scanRetargetTicks-- <= 0) {
            this.scanRetargetTicks = this.scanRetargetTicksMin + this.scav.getRandom().nextInt(this.scanRetargetTicksMax - this.scanRetargetTicksMin + 1);
            // Uniform in roughly -sweep..+sweep; with a sweep of 60, values fall between -60 and
            // 60 degrees.
            this.scanYawOffsetDeg = (this.scav.getRandom().nextDouble() - 0.5D) * 2.0D * this.scanSweepDeg;
        }

        // Rotating the last known position around the scav keeps its distance but swings the look
        // direction by the offset.
        Vec3 scanTarget = rotateAroundY(this.scav.position(), pos, this.scanYawOffsetDeg);
        this.scav.getLookControl().setLookAt(scanTarget.x, pos.y + this.scav.getEyeHeight(), scanTarget.z);

        if (this.scav.distanceToSqr(pos) <= this.arriveDistSqr) {
            this.scav.getNavigation().stop();
            return;
        }

        if (this.scav.getNavigation().isDone()) {
            this.scav.getNavigation().moveTo(pos.x, pos.y, pos.z, this.moveSpeed);
        }
    }

    /**
     * A standard XZ-plane rotation that keeps target.y. For example, dx=1, dz=0 turned by 90
     * degrees gives rx≈0, rz=1.
     */
    private static Vec3 rotateAroundY(Vec3 pivot, Vec3 target, double degrees) {
        double rad = Math.toRadians(degrees);
        double dx = target.x - pivot.x;
        double dz = target.z - pivot.z;
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double rx = dx * cos - dz * sin;
        double rz = dx * sin + dz * cos;
        return new Vec3(pivot.x + rx, target.y, pivot.z + rz);
    }
}
