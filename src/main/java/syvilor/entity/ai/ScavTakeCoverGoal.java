package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.items.firearm.FirearmItem;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Cover behaviour while the scav's cover alarm is raised:
 *
 * <ol>
 *   <li>Find a cover spot against the last known threat position.</li>
 *   <li>Move to it, then <b>hold down</b> (sneak) behind the cover.</li>
 *   <li>Periodically unduck, step out sideways towards the target, fire a
 *       short burst, then duck back. Sneak is released to shoot and
 *       re-applied right after the burst.</li>
 * </ol>
 */
public class ScavTakeCoverGoal extends Goal {
    /**
     * Search and timing tuning is read once from ScavAiConfig at construction, so later config
     * changes do not reach existing goals.
     */
    private final int searchAttempts;
    private final int searchRadius;
    private final int searchRadiusHobbled;
    private final int searchVerticalRange;
    private final double moveSpeed;
    private final double arriveDistSqr;
    private final int maxDurationTicks;
    private final int maxDurationTicksHobbled;
    private final int coverHoldMinTicks;
    private final int coverHoldMaxTicks;
    private final int peekBurstMinShots;
    private final int peekBurstMaxShots;
    private final int shotIntervalTicks;
    private final double peekDistance;

    private final ScavEntity scav;
    private Vec3 coverSpot;
    private int giveUpTicks;
    /** Identifier of the threat event we're covering against, captured when
     *  the goal starts. A newer threat event ends the goal once the scav is
     *  stationed at cover; while still moving to cover it keeps going. */
    private int coveredThreatEventId = -1;

    private enum Phase { MOVING_TO_COVER, DUCKED, PEEKING }
    private Phase phase = Phase.MOVING_TO_COVER;
    private int phaseTicks;
    private int shotsQueued;
    private int shotCooldown;

    public ScavTakeCoverGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        ScavAiConfig.Cover c = ScavAiConfig.get().cover;
        this.searchAttempts = c.panicSearchAttempts;
        this.searchRadius = c.panicSearchRadius;
        this.searchRadiusHobbled = c.panicSearchRadiusHobbled;
        this.searchVerticalRange = c.panicSearchVerticalRange;
        this.moveSpeed = c.panicMoveSpeed;
        this.arriveDistSqr = c.panicArriveDistSqr;
        this.maxDurationTicks = c.panicMaxDurationTicks;
        this.maxDurationTicksHobbled = c.panicMaxDurationTicksHobbled;
        this.coverHoldMinTicks = c.coverHoldMinTicks;
        this.coverHoldMaxTicks = c.coverHoldMaxTicks;
        this.peekBurstMinShots = c.peekBurstMinShots;
        this.peekBurstMaxShots = c.peekBurstMaxShots;
        this.shotIntervalTicks = c.shotIntervalTicks;
        this.peekDistance = c.peekDistance;
    }

    @Override
    public boolean canUse() {
        if (!scav.hasCoverAlarm()) return false;
        if (shouldYieldToReload()) return false;
        Vec3 threat = scav.getLastThreatPos();
        if (threat == null) return false;
        // The spot found here is kept for start(); if no spot is found the goal does not start.
        coverSpot = findCover(threat);
        return coverSpot != null;
    }

    /** Hobbled = a fractured leg or both legs destroyed. Selects the hobbled
     *  search radius and the hobbled maximum duration. */
    private boolean isHobbled() {
        return scav.isLegFractured() || scav.isBothLegsDestroyed();
    }

    @Override
    public boolean canContinueToUse() {
        if (!scav.hasCoverAlarm() || giveUpTicks <= 0 || coverSpot == null) return false;
        if (shouldYieldToReload()) return false;
        // Movement of the threat within the same threat event is ignored.
        // A new threat event only ends the goal once we've reached cover;
        // while still en route we keep heading to the original spot.
        return coveredThreatEventId == -1
                || coveredThreatEventId == scav.getThreatEventId()
                || phase == Phase.MOVING_TO_COVER;
    }

    /**
     * Never yields while still moving to cover. Once stationed, it yields only when there is a
     * target and the active firearm both needs and can take a reload.
     */
    private boolean shouldYieldToReload() {
        if (phase == Phase.MOVING_TO_COVER || scav.getTarget() == null) {
            return false;
        }
        return scav.getActiveFirearmStack().getItem() instanceof FirearmItem gun
                && scav.needsReload(gun)
                && scav.canReloadActiveWeapon(gun);
    }

    @Override
    public void start() {
        // The time limit is picked once at start; becoming hobbled mid-goal does not shorten it.
        giveUpTicks = isHobbled() ? maxDurationTicksHobbled : maxDurationTicks;
        coveredThreatEventId = scav.getThreatEventId();
        phase = Phase.MOVING_TO_COVER;
        phaseTicks = 0;
        shotsQueued = 0;
        shotCooldown = 0;
        scav.setShiftKeyDown(false);
        if (coverSpot != null) {
            scav.getNavigation().moveTo(coverSpot.x, coverSpot.y, coverSpot.z, moveSpeed);
        }
    }

    @Override
    public void stop() {
        // The cover alarm is cleared only when time ran out. Other exits (new threat event,
        // reload) leave it raised, so the goal can start again.
        if (giveUpTicks <= 0) {
            scav.clearCoverAlarm();
        }
        scav.setShiftKeyDown(false);
        coverSpot = null;
        giveUpTicks = 0;
        coveredThreatEventId = -1;
    }

    @Override
    public void tick() {
        // Counts down before the null check, so the time limit still runs out without a cover
        // spot.
        giveUpTicks--;
        if (coverSpot == null) return;

        LivingEntity target = scav.getTarget();

        switch (phase) {
            case MOVING_TO_COVER -> {
                scav.getLookControl().setLookAt(coverSpot.x, scav.getEyeY(), coverSpot.z);
                // A finished path counts as arrival even when far from the spot, so a failed path
                // still ends in ducking.
                if (scav.distanceToSqr(coverSpot) <= arriveDistSqr
                        || scav.getNavigation().isDone()) {
                    enterDucked();
                }
            }
            case DUCKED -> {
                // Re-assert sneak every tick.
                scav.setShiftKeyDown(true);
                if (target != null) {
                    scav.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
                }
                phaseTicks--;
                if (phaseTicks <= 0 && target != null && target.isAlive()
                        && canFireFrom(peekSpot(target))) {
                    enterPeeking(target);
                } else if (phaseTicks <= 0) {
                    // No good shot - re-randomize the hold so we keep ducking.
                    phaseTicks = coverHoldMinTicks + scav.getRandom()
                            .nextInt(coverHoldMaxTicks - coverHoldMinTicks + 1);
                }
            }
            case PEEKING -> tickPeeking(target);
        }
    }

    private void enterDucked() {
        phase = Phase.DUCKED;
        scav.setShiftKeyDown(true);
        // Re-issues the move so a scav returning from the peek spot walks back behind cover.
        scav.getNavigation().moveTo(coverSpot.x, coverSpot.y, coverSpot.z, moveSpeed);
        phaseTicks = coverHoldMinTicks
                + scav.getRandom().nextInt(coverHoldMaxTicks - coverHoldMinTicks + 1);
    }

    private void enterPeeking(LivingEntity target) {
        phase = Phase.PEEKING;
        scav.setShiftKeyDown(false); // briefly stand to shoot
        Vec3 peek = peekSpot(target);
        scav.getNavigation().moveTo(peek.x, peek.y, peek.z, moveSpeed);
        shotsQueued = peekBurstShotsForActiveWeapon();
        // Fixed delay before the first shot, giving the scav time to step out to the peek spot.
        shotCooldown = 8;
    }

    /**
     * Number of shots fired in one peek, based on the active weapon: SMGs
     * fire longer bursts, assault rifles short controlled ones, and
     * shotguns / sniper rifles a single shot per peek.
     */
    private int peekBurstShotsForActiveWeapon() {
        if (scav.getActiveFirearmStack().getItem() instanceof FirearmItem gun) {
            return switch (gun.getWeaponClass()) {
                case SHOTGUN, SNIPER -> 1; // one shot per peek
                case ASSAULT_RIFLE -> 2 + scav.getRandom().nextInt(3); // 2-4 controlled
                case SMG -> 4 + scav.getRandom().nextInt(5); // 4-8 suppressive burst
                // Same inclusive min..max rule as the hold time; max below min throws.
                default -> peekBurstMinShots + scav.getRandom().nextInt(peekBurstMaxShots - peekBurstMinShots + 1);
            };
        }
        // With no firearm, one slot is queued, but tickPeeking fires only with a FirearmItem, so
        // it ducks straight back.
        return 1;
    }

    private void tickPeeking(LivingEntity target) {
        if (target == null || !target.isAlive()) {
            enterDucked();
            return;
        }
        scav.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
        if (shotCooldown > 0) {
            shotCooldown--;
            return;
        }
        if (shotsQueued > 0 && scav.hasLineOfSight(target)
                && scav.getActiveFirearmStack().getItem() instanceof FirearmItem
                && scav.canFireActiveWeapon()) {
            ScavCombatUtils.fire(scav, target);
            scav.recordShotFired();
            shotsQueued--;
            shotCooldown = shotIntervalTicks;
            if (shotsQueued <= 0) {
                enterDucked();
            }
            return;
        }
        // Any failed shot condition ends the peek, and the remaining queued shots are dropped.
        enterDucked();
    }

    /**
     * Steps peekDistance horizontally from cover toward the target. E.g. offset (3, y, 4) gives
     * flatLen 5; with peekDistance 1.5 that is (0.9, 0, 1.2).
     */
    private Vec3 peekSpot(LivingEntity target) {
        Vec3 toward = target.position().subtract(coverSpot);
        double flatLen = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
        // Avoids dividing by near-zero when the target stands straight above or below the spot.
        if (flatLen < 1.0E-4) {
            return coverSpot;
        }
        return coverSpot.add(
                (toward.x / flatLen) * peekDistance,
                0.0,
                (toward.z / flatLen) * peekDistance
        );
    }

    private boolean canFireFrom(Vec3 spot) {
        LivingEntity target = scav.getTarget();
        if (target == null) return false;
        // Ray from eye height at the candidate spot to the target's eyes; only block colliders
        // stop it, and fluids are ignored.
        ClipContext clip = new ClipContext(
                spot.add(0.0, scav.getEyeHeight(), 0.0),
                target.getEyePosition(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                scav
        );
        // MISS means nothing blocked the ray.
        return scav.level().clip(clip).getType() == HitResult.Type.MISS;
    }

    private Vec3 findCover(Vec3 threat) {
        // Radius follows the hobbled state at search time.
        int effectiveSearchRadius = isHobbled() ? searchRadiusHobbled : searchRadius;
        return ScavCoverEvaluator.findBestCover(scav, threat,
                effectiveSearchRadius, searchAttempts, searchVerticalRange, true);
    }
}
