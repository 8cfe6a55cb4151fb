/*
 * Keeps a scav with no target but with a suspicious position turned toward that position. While it
 * is investigating, the scav also walks there and sweeps its gaze around it. tick reads the
 * position from the scav every tick. In investigating mode, a random yaw offset is chosen after a
 * random interval, and the look point is that offset applied around the scav. All tuning is copied
 * from the perception config at construction.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * With no target, the scav turns toward the suspicious position.
 * While investigating, it walks there and sweeps its gaze around it.
 */
public class ScavSuspiciousGoal extends Goal {

    private final double investigateSpeed;
    private final double gunshotInvestigateSpeed;
    /**
     * Already squared, so it is compared with distanceToSqr as it stands.
     */
    private final double arriveDistSqr;
    private final int scanRetargetTicksMin;
    private final int scanRetargetTicksMax;
    private final double scanSweepDeg;
    private final ScavEntity scav;
    private int scanRetargetTicks;
    private double scanYawOffsetDeg;

    public ScavSuspiciousGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        ScavAiConfig.Perception perception = ScavAiConfig.get().perception;
        this.investigateSpeed = perception.investigateSpeed;
        this.gunshotInvestigateSpeed = perception.gunshotInvestigateSpeed;
        this.arriveDistSqr = perception.investigateArriveDistSqr;
        this.scanRetargetTicksMin = perception.investigateScanRetargetTicksMin;
        this.scanRetargetTicksMax = perception.investigateScanRetargetTicksMax;
        this.scanSweepDeg = perception.investigateScanSweepDeg;
    }

    @Override
    public boolean canUse() {
        return scav.getTarget() == null && scav.isSuspicious();
    }

    @Override
    public boolean canContinueToUse() {
        return scav.getTarget() == null && scav.isSuspicious();
    }

    @Override
    public void start() {
        scav.getNavigation().stop();
        // Zero makes the first investigating tick choose a scan offset at once.
        scanRetargetTicks = 0;
    }

    @Override
    public void stop() {
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        Vec3 pos = scav.getSuspiciousPos();
        if (pos == null) return;
        if (!scav.isInvestigating()) {
            // Adding the scav's eye height to the position's y aims the gaze at head level above
            // it.
            scav.getLookControl().setLookAt(pos.x, pos.y + scav.getEyeHeight(), pos.z);
            // Aligning the body with the head turns the whole scav to face the sound, not just its
            // head.
            scav.setYBodyRot(scav.getYHeadRot());
            return;
        }
        // The test comes before the decrement, so a new offset is drawn N+1 ticks after N is set.
        // For example, with min 20 and max 40, that is every 21 to 41 ticks.
        if (scanRetargetTicks-- <= 0) {
            scanRetargetTicks = scanRetargetTicksMin
                    + scav.getRandom().nextInt(scanRetargetTicksMax - scanRetargetTicksMin + 1);
            // Uniform in [-scanSweepDeg, +scanSweepDeg). A sweep of 45 gives offsets from -45 to
            // just under 45 degrees.
            scanYawOffsetDeg = (scav.getRandom().nextDouble() - 0.5) * 2.0 * scanSweepDeg;
        }
        Vec3 scanTarget = rotateAroundY(scav.position(), pos, scanYawOffsetDeg);
        scav.getLookControl().setLookAt(scanTarget.x, pos.y + scav.getEyeHeight(), scanTarget.z);

        // Inside the arrival distance the scav stands still, but it keeps sweeping its gaze.
        if (scav.distanceToSqr(pos) <= arriveDistSqr) {
            scav.getNavigation().stop();
        } else if (scav.getNavigation().isDone()) {
            double speed = scav.isInvestigatingGunshot() ? gunshotInvestigateSpeed : investigateSpeed;
            scav.getNavigation().moveTo(pos.x, pos.y, pos.z, speed);
        }
    }

    /**
     * Rotates the target in the XZ plane around the pivot and keeps the target's y. For example,
     * pivot (0,y,0), target (10,y,0) and 90 degrees give (0,y,10).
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
