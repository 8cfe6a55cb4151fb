/*
 * Runs a scav's gunfight against its current target while it holds a firearm that can fire and the
 * target is within the held weapon class's maximum preferred distance. Each tick it turns the scav
 * to the target and uses a cached squad check to decide whether this scav suppresses. It then
 * either holds still during the aim window or moves: it retreats when the target is too close,
 * peeks in and out of a cover anchor as suppressor, or flanks otherwise. One cooldown counter
 * gates every shot, and after each shot it is refilled for automatic fire, for the next shot of a
 * burst, or as a longer recovery. When sight is lost the scav heads for the last-seen position and
 * eventually drops the target; start resets all per-engagement state and stop clears it.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.WeaponClass;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ScavRangedAttackGoal extends Goal {

    private final ScavEntity scav;
    /**
     * Ticks left before the next shot attempt; tick decrements it once per call and only tries to
     * fire on a call that begins with it at zero.
     */
    private int cooldown;
    /**
     * Flanker-only timer; it counts down only on ticks where the scav moves as a flanker, and a
     * new flank destination is picked once it runs out.
     */
    private int repositionCooldown;
    private final int repositionMinTicks;
    private final double strafeMoveSpeed;
    private final float coverRelocateChance;
    private final int coverSearchAttempts;
    private final int coverSearchRadius;
    private final int coverSearchVerticalRange;
    private final double suppressionAllyRadius;
    private final double flankAngleMinDeg;
    private final double flankAngleMaxDeg;
    private final double flankRadiusMin;
    private final double flankRadiusMax;
    private final int flankCommitMinTicks;
    private final int flankCommitMaxTicks;
    private final int reactionMinTicks;
    private final int reactionMaxTicks;
    private final int aimMinTicks;
    private final int aimMaxTicks;
    private final double peekDistance;
    private final int peekOutMinTicks;
    private final int peekOutMaxTicks;
    private final int peekCoverMinTicks;
    private final int peekCoverMaxTicks;
    /**
     * Suppressor's cover point, null until chosen; flanker ticks reset it so the next suppressor
     * turn searches for cover again.
     */
    @Nullable
    private Vec3 coverAnchor;
    private boolean peekingOut;
    /**
     * Ticks left in the current peek-out or back-in-cover phase.
     */
    private int peekCycleTicks;
    /**
     * The scav freezes while cooldown <= aimTicks: with cooldown 30 and aimTicks 12 it moves for
     * 18 ticks and stands still from cooldown 12 through the firing tick.
     */
    private int aimTicks;
    /**
     * Shots still to fire in the current burst; zero means the next shot starts a new burst.
     */
    private int burstShotsRemaining;
    /**
     * Position of the next shot within the burst, passed to the gun's per-shot cooldown.
     */
    private int burstShotIndex;
    /**
     * Counts line-of-sight checks that failed, not ticks: each miss sets a 5-tick cooldown, so
     * this grows once every 6 ticks.
     */
    private int lostSightTicks;
    @Nullable
    private Vec3 lastSeenTargetPos;
    /**
     * With one increment per 6 ticks, the 60th miss lands about 354 ticks after the first one.
     */
    private static final int LOST_SIGHT_FORGET_TICKS = 60;
    private static final int SUPPRESSOR_RECHECK_TICKS = 10;
    /**
     * Cache of the squad-role check: the target it was computed for, its result, and the game time
     * at which it expires.
     */
    @Nullable private LivingEntity cachedSuppressorTarget;
    private boolean cachedSuppressing;
    private long nextSuppressorCheckTick;

    /**
     * Config values are copied into finals once, so later changes to the config objects do not
     * reach an existing goal; the MOVE and LOOK flags keep other goals that claim those controls
     * from running alongside it.
     */
    public ScavRangedAttackGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        ScavAiConfig.Combat combat = ScavAiConfig.get().combat;
        ScavAiConfig.Cover cover = ScavAiConfig.get().cover;
        ScavAiConfig.Squad squad = ScavAiConfig.get().squad;
        this.repositionMinTicks = combat.repositionMinTicks;
        this.strafeMoveSpeed = combat.strafeMoveSpeed;
        this.coverRelocateChance = combat.coverRelocateChance;
        this.coverSearchAttempts = cover.midFightSearchAttempts;
        this.coverSearchRadius = cover.midFightSearchRadius;
        this.coverSearchVerticalRange = cover.midFightSearchVerticalRange;
        this.suppressionAllyRadius = squad.suppressionAllyRadius;
        this.flankAngleMinDeg = squad.flankAngleMinDeg;
        this.flankAngleMaxDeg = squad.flankAngleMaxDeg;
        this.flankRadiusMin = squad.flankRadiusMin;
        this.flankRadiusMax = squad.flankRadiusMax;
        this.flankCommitMinTicks = squad.flankCommitMinTicks;
        this.flankCommitMaxTicks = squad.flankCommitMaxTicks;
        this.reactionMinTicks = combat.reactionMinTicks;
        this.reactionMaxTicks = combat.reactionMaxTicks;
        this.aimMinTicks = combat.aimMinTicks;
        this.aimMaxTicks = combat.aimMaxTicks;
        this.peekDistance = cover.suppressorPeekDistance;
        this.peekOutMinTicks = cover.suppressorPeekOutMinTicks;
        this.peekOutMaxTicks = cover.suppressorPeekOutMaxTicks;
        this.peekCoverMinTicks = cover.suppressorPeekCoverMinTicks;
        this.peekCoverMaxTicks = cover.suppressorPeekCoverMaxTicks;
    }

    private ItemStack getGunStack() {
        return scav.getActiveFirearmStack();
    }

    /**
     * A held item that is not a firearm falls back to the PISTOL behaviour profile.
     */
    private ScavAiConfig.WeaponBehavior weaponBehavior() {
        // Match Scav combat behavior to the weapon class being held.
        FirearmItem gunItem = getGunStack().getItem() instanceof FirearmItem g ? g : null;
        return gunItem != null
                ? ScavAiConfig.get().getWeaponBehavior(gunItem.getWeaponClass())
                : ScavAiConfig.get().getWeaponBehavior(WeaponClass.PISTOL);
    }

    /**
     * Starting requires line of sight, but canContinueToUse does not, so the lost-sight search in
     * tick can run once combat has begun.
     */
    @Override
    public boolean canUse() {
        LivingEntity target = this.scav.getTarget();
        if (target == null || !target.isAlive()) return false;
        // Only use when holding a firearm (don't override melee/other goals with bare hands).
        if (!(getGunStack().getItem() instanceof FirearmItem)) return false;
        // Don't start attacking while the active weapon can't fire.
        if (!scav.canFireActiveWeapon()) return false;
        double distSqr = this.scav.distanceToSqr(target);
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        // If target is beyond the weapon's effective range, don't engage.
        if (distSqr > wb.preferredDistanceMax * wb.preferredDistanceMax) return false;
        return this.scav.hasLineOfSight(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.scav.getTarget();
        if (target == null || !target.isAlive()) return false;
        // Abandon combat if gun was removed.
        if (!(getGunStack().getItem() instanceof FirearmItem)) return false;
        if (!scav.canFireActiveWeapon()) return false;
        // Keep attacking while the target remains within effective range.
        double distSqr = this.scav.distanceToSqr(target);
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        return distSqr <= wb.preferredDistanceMax * wb.preferredDistanceMax;
    }

    @Override
    public void start() {
        // Stop any in-progress pathfinding so we own movement from the start of the engagement.
        this.scav.getNavigation().stop();
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        // The first shot waits for a reaction delay drawn uniformly from the weapon's inclusive
        // range, for example 10 to 20 ticks; nextInt needs max >= min.
        this.cooldown = wb.reactionMinTicks + this.scav.getRandom().nextInt(wb.reactionMaxTicks - wb.reactionMinTicks + 1);
        // The aim window is capped at the reaction delay, so when the delay is shorter the scav
        // stands still for all of it.
        this.aimTicks = Math.min(this.cooldown, aimMinTicks + this.scav.getRandom().nextInt(aimMaxTicks - aimMinTicks + 1));
        // Range is repositionMinTicks to 2 * repositionMinTicks - 1, so repositionMinTicks must be
        // positive for nextInt.
        this.repositionCooldown = repositionMinTicks + this.scav.getRandom().nextInt(repositionMinTicks);
        this.coverAnchor = null;
        this.peekingOut = false;
        this.peekCycleTicks = 0;
        this.burstShotsRemaining = 0;
        this.burstShotIndex = 0;
        this.lostSightTicks = 0;
        this.scav.clearLatchedAim();
        LivingEntity target = this.scav.getTarget();
        // Seeding the last-seen position gives the lost-sight branch somewhere to walk even if the
        // first shot check has no sight.
        this.lastSeenTargetPos = target != null ? target.position() : null;
        this.cachedSuppressorTarget = null;
        this.cachedSuppressing = false;
        // Zero is always in the past, so the first tick runs a fresh squad check.
        this.nextSuppressorCheckTick = 0L;
    }

    @Override
    public void stop() {
        this.cooldown = 0;
        this.aimTicks = 0;
        this.repositionCooldown = 0;
        this.coverAnchor = null;
        this.peekingOut = false;
        this.peekCycleTicks = 0;
        this.burstShotsRemaining = 0;
        this.lostSightTicks = 0;
        this.scav.clearLatchedAim();
        this.lastSeenTargetPos = null;
        this.cachedSuppressorTarget = null;
        this.cachedSuppressing = false;
        this.nextSuppressorCheckTick = 0L;
        // Stop navigation so we don't keep walking after the goal ends.
        this.scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = this.scav.getTarget();
        if (target == null) return;

        faceTarget(target);
        boolean suppressing = isDesignatedSuppressor(target);
        boolean aiming = this.cooldown <= this.aimTicks;

        // Stand still during the aim window.
        if (aiming) {
            this.scav.getNavigation().stop();
        } else {
            // --- Reposition during engagement ---
            updateCombatMovement(target, suppressing);
        }

        // Firing happens only on a tick that begins with cooldown at zero; every refill below is
        // therefore the number of idle ticks before the next attempt.
        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }

        if (this.scav.hasLineOfSight(target)) {
            this.lostSightTicks = 0;
            this.lastSeenTargetPos = target.position();

            fire(target);
            this.scav.recordShotFired();

            FirearmItem gunItem = getGunStack().getItem() instanceof FirearmItem g ? g : null;
            // Automatic fire takes its spacing from the gun's per-shot cooldown;
            // burstShotsRemaining is pinned to 1 so that leaving AUTO ends the run on the next
            // shot instead of rolling a burst, and the zero aim window keeps the scav moving
            // between shots.
            if (gunItem != null && gunItem.getSelectedFiringMode(getGunStack()) == FiringMode.AUTO) {
                this.cooldown = gunItem.getCooldownTicksForShot(this.burstShotIndex++);
                this.burstShotsRemaining = 1;
                this.aimTicks = 0;
                return;
            }
            ScavAiConfig.WeaponBehavior wb = weaponBehavior();

            // Burst logic: if burst is active, use the burst interval instead of full cooldown.
            if (this.burstShotsRemaining <= 0) {
                this.burstShotsRemaining = wb.burstSizeMin + this.scav.getRandom()
                        .nextInt(wb.burstSizeMax - wb.burstSizeMin + 1);
                this.burstShotIndex = 0;
            }
            this.burstShotsRemaining--;

            // With a burst of 3: after the first shot 2 remain and a short follow-up cooldown is
            // set, after the third 0 remain and the recovery below applies.
            if (this.burstShotsRemaining > 0) {
                // Quick follow-up shot in the burst.
                this.cooldown = gunItem != null
                        ? gunItem.getCooldownTicksForShot(this.burstShotIndex)
                        : wb.burstIntervalMinTicks
                                + this.scav.getRandom().nextInt(wb.burstIntervalMaxTicks - wb.burstIntervalMinTicks + 1);
                this.burstShotIndex++;
                this.aimTicks = 0; // No aim between burst shots.
                return;
            }

            this.scav.onBurstFinished();

            // Burst finished — apply a longer recovery cooldown.
            // Suppressors use roughly half the cooldown; others get a modest jitter delay.
            int baseCooldown = gunItem != null ? gunItem.getCooldownTicks() : 20;
            baseCooldown = Math.max(10, baseCooldown);
            if (suppressing) {
                this.cooldown = Math.max(6, baseCooldown / 2) + this.scav.getRandom().nextInt(6);
            } else {
                this.cooldown = baseCooldown + this.scav.getRandom().nextInt(10);
            }
            // A fresh aim window, again no longer than the recovery, makes the scav stop and aim
            // before the next burst.
            this.aimTicks = Math.min(this.cooldown, aimMinTicks + this.scav.getRandom().nextInt(aimMaxTicks - aimMinTicks + 1));
        } else {
                // Lost sight: move toward last-seen position.
                this.lostSightTicks++;
                if (lastSeenTargetPos != null) {
                    this.scav.getNavigation().moveTo(lastSeenTargetPos.x, lastSeenTargetPos.y, lastSeenTargetPos.z, strafeMoveSpeed);
                }
                if (this.lostSightTicks >= LOST_SIGHT_FORGET_TICKS) {
                    // Give up — remember the last known position, then clear the target.
                    if (this.lastSeenTargetPos != null) {
                        this.scav.rememberLastKnownTargetPos(this.lastSeenTargetPos);
                    }
                    // With the target cleared, canContinueToUse fails on its next check and the
                    // goal stops.
                    this.scav.setTarget(null);
                } else {
                    // Hold fire while searching but don't forget the target yet.
                    this.cooldown = 5;
                    this.aimTicks = 0;
                }
            }
    }

    /**
     * The scav suppresses only when at least one living nearby scav shares its target and none of
     * those has a lower entity ID: with IDs 12, 15 and 20 on one target, 12 suppresses and the
     * others flank. The result is reused for 10 game ticks unless the target changes, and outside
     * a ServerLevel the answer is always false.
     */
    private boolean isDesignatedSuppressor(LivingEntity target) {
        if (!(this.scav.level() instanceof ServerLevel level)) return false;
        long now = level.getGameTime();
        // Reuse the cached result for the same target until the next recheck tick.
        if (target == this.cachedSuppressorTarget && now < this.nextSuppressorCheckTick) {
            return this.cachedSuppressing;
        }
        // Server-authoritative squad check: this Scav is the designated suppressor only if no
        // nearby ally with the same target has a lower entity ID. Without allies it never suppresses.
        AABB area = this.scav.getBoundingBox().inflate(suppressionAllyRadius);
        boolean hasAlly = false;
        boolean suppressing = true;
        for (ScavEntity other : level.getEntitiesOfClass(ScavEntity.class, area)) {
            if (other == this.scav || !other.isAlive()) continue;
            if (other.getTarget() != target) continue;
            hasAlly = true;
            // One lower ID is enough to rule this scav out, so the scan can stop.
            if (other.getId() < this.scav.getId()) {
                suppressing = false;
                break;
            }
        }
        this.cachedSuppressorTarget = target;
        this.cachedSuppressing = hasAlly && suppressing;
        this.nextSuppressorCheckTick = now + SUPPRESSOR_RECHECK_TICKS;
        return this.cachedSuppressing;
    }

    /**
     * Retreating takes priority over both roles whenever the target is inside the weapon's minimum
     * preferred distance, and a new retreat point is issued on each such tick.
     */
    private void updateCombatMovement(LivingEntity target, boolean suppressing) {
        // Retreat if the target has closed inside the weapon's minimum effective range.
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        double distSqr = this.scav.distanceToSqr(target);
        if (distSqr < wb.preferredDistanceMin * wb.preferredDistanceMin) {
            Vec3 retreat = fallbackAwayFrom(target);
            this.scav.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, strafeMoveSpeed);
            return;
        }

        if (suppressing) {
            // Designated suppressor: stay covered and only peek to maintain LOS.
            updatePeekAndRetreat(target);
        } else {
            // Flanker: try to move toward an aggressive angle relative to target.
            this.coverAnchor = null;
            // Post-decrement: from 3 it returns and leaves 2; from 0 it proceeds (leaving -1) and
            // is refilled, so a flanker re-picks its goal about once every commit time plus one
            // tick.
            if (this.repositionCooldown-- > 0) return;
            this.repositionCooldown = flankCommitMinTicks + this.scav.getRandom().nextInt(flankCommitMaxTicks - flankCommitMinTicks + 1);

            Vec3 dest = flankOffset(target);
            // Occasionally insert a cover relocation so flankers don't over-expose.
            if (this.scav.getRandom().nextFloat() < coverRelocateChance) {
                Vec3 coverDest = findNewCoverSpot(target.position());
                if (coverDest != null) {
                    dest = coverDest;
                }
            }
            if (dest != null) {
                this.scav.getNavigation().moveTo(dest.x, dest.y, dest.z, strafeMoveSpeed);
            }
        }
    }

    /**
     * Alternates between sitting at the cover anchor and stepping peekDistance blocks toward the
     * target, with each phase lasting a random number of ticks. If no cover is found, the scav's
     * current position becomes the anchor, and the first phase after choosing it is always in
     * cover.
     */
    private void updatePeekAndRetreat(LivingEntity target) {
        if (this.coverAnchor == null) {
            Vec3 spot = findNewCoverSpot(target.position());
            this.coverAnchor = spot != null ? spot : this.scav.position();
            this.peekingOut = false;
            this.peekCycleTicks = peekCoverMinTicks + this.scav.getRandom().nextInt(peekCoverMaxTicks - peekCoverMinTicks + 1);
            this.scav.getNavigation().moveTo(coverAnchor.x, coverAnchor.y, coverAnchor.z, strafeMoveSpeed);
            return;
        }

        if (this.peekCycleTicks-- > 0) return;

        this.peekingOut = !this.peekingOut;
        Vec3 dest;
        if (this.peekingOut) {
            this.peekCycleTicks = peekOutMinTicks + this.scav.getRandom().nextInt(peekOutMaxTicks - peekOutMinTicks + 1);
            // Only the horizontal direction is used and the peek point keeps the anchor's height:
            // with the anchor at (0,64,0), the target at (30,64,40) and peekDistance 2, flatLen is
            // 50 and the peek point is (1.2,64,1.6).
            Vec3 toward = target.position().subtract(this.coverAnchor);
            double flatLen = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
            // A target straight above or below the anchor has no horizontal direction, so the scav
            // peeks at the anchor itself rather than dividing by zero.
            if (flatLen < 0.0001) {
                dest = this.coverAnchor;
            } else {
                dest = this.coverAnchor.add(
                        (toward.x / flatLen) * peekDistance,
                        0,
                        (toward.z / flatLen) * peekDistance
                );
            }
        } else {
            this.peekCycleTicks = peekCoverMinTicks + this.scav.getRandom().nextInt(peekCoverMaxTicks - peekCoverMinTicks + 1);
            dest = this.coverAnchor;
        }
        this.scav.getNavigation().moveTo(dest.x, dest.y, dest.z, strafeMoveSpeed);
    }

    /**
     * Rotates the target-to-scav horizontal vector by a random angle in the configured range, with
     * even IDs turning one way and odd IDs the other, then rescales it to a random radius around
     * the target at the scav's own height. Example: scav 10 blocks along +X, angle 90, even ID,
     * radius 8 gives target + (0, 8).
     */
    private Vec3 flankOffset(LivingEntity target) {
        Vec3 targetPos = target.position();
        Vec3 fromTarget = this.scav.position().subtract(targetPos);
        double flatX = fromTarget.x;
        double flatZ = fromTarget.z;
        double flatLenSqr = flatX * flatX + flatZ * flatZ;
        // A scav directly above or below the target has no horizontal offset, so +X is used as the
        // base direction.
        if (flatLenSqr < 0.0001) {
            flatX = 1.0;
            flatZ = 0.0;
            flatLenSqr = 1.0;
        }

        double flatLen = Math.sqrt(flatLenSqr);
        double angleDeg = flankAngleMinDeg + this.scav.getRandom().nextDouble() * (flankAngleMaxDeg - flankAngleMinDeg);
        double sign = (this.scav.getId() % 2 == 0) ? 1.0 : -1.0;
        double rad = Math.toRadians(angleDeg * sign);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double rotX = flatX * cos - flatZ * sin;
        double rotZ = flatX * sin + flatZ * cos;
        double radius = flankRadiusMin + this.scav.getRandom().nextDouble() * (flankRadiusMax - flankRadiusMin);
        double scale = radius / flatLen;
        return new Vec3(targetPos.x + rotX * scale, this.scav.position().y, targetPos.z + rotZ * scale);
    }

    /**
     * Gives a point straight away from the target, max(4, preferredDistanceMin + 2) blocks from
     * the scav: a minimum of 5 puts it 7 blocks off; overlapping positions retreat along +X.
     */
    private Vec3 fallbackAwayFrom(LivingEntity target) {
        Vec3 away = this.scav.position().subtract(target.position());
        double flatLen = Math.sqrt(away.x * away.x + away.z * away.z);
        if (flatLen < 0.0001) {
            away = new Vec3(1.0, 0.0, 0.0);
            flatLen = 1.0;
        }
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        double distance = Math.max(4.0, wb.preferredDistanceMin + 2.0);
        return this.scav.position().add((away.x / flatLen) * distance, 0, (away.z / flatLen) * distance);
    }

    @Nullable
    private Vec3 findNewCoverSpot(Vec3 threat) {
        return ScavCoverEvaluator.findBestCover(
                this.scav, threat, coverSearchRadius,
                coverSearchAttempts, coverSearchVerticalRange, false);
    }

    /**
     * Minecraft yaw 0 faces +Z, so atan2 in degrees minus 90 converts: a target due +Z gives 90 -
     * 90 = 0. Body, head and entity yaw are set directly, so the turn is instant.
     */
    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - this.scav.getX();
        double dz = target.getZ() - this.scav.getZ();
        float yaw = (float) (Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
        this.scav.setYRot(yaw);
        this.scav.setYBodyRot(yaw);
        this.scav.setYHeadRot(yaw);
        this.scav.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
    }

    private void fire(LivingEntity target) {
        ScavCombatUtils.fire(scav, target);
    }
}
