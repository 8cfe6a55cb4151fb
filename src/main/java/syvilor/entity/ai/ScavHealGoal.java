/*
 * Makes a scav stand still for a timed countdown and then call tryHealWithMedkit. The scav must be
 * at or below a health threshold, hold a medkit, be behind cover and not be reloading. start sets
 * the countdown, scaled by arm injuries, and raises the medkit-in-use flag. tick holds navigation
 * and counts down. canContinueToUse ends the goal at zero, and stop clears the flag.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.util.ArmPenaltyUtil;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class ScavHealGoal extends Goal {
    private final ScavEntity scav;
    private final float healHealthFraction;
    private final double safeTargetDistanceSqr;
    private final int healingDurationTicks;
    private int healingTicks;

    public ScavHealGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        ScavAiConfig.Medical config = ScavAiConfig.get().medical;
        this.healHealthFraction = config.healHealthFraction;
        this.safeTargetDistanceSqr = config.healSafeTargetDistance * config.healSafeTargetDistance;
        this.healingDurationTicks = config.healingDurationTicks;
    }

    @Override
    public boolean canUse() {
        if (this.scav.getOverallHealthFraction() > this.healHealthFraction) return false;
        if (this.scav.isReloading() || !this.scav.hasMedkit() || !this.scav.isBehindCover()) return false;
        LivingEntity target = this.scav.getTarget();
        // With no target the scav heals anywhere behind cover; with a target, it heals only if
        // that target is at least the configured safe distance away, compared squared.
        return target == null || this.scav.distanceToSqr(target) >= this.safeTargetDistanceSqr;
    }

    @Override
    public boolean canContinueToUse() {
        return this.healingTicks > 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // This makes tick run on every game tick, so the countdown is measured in game ticks.
        return true;
    }

    @Override
    public void start() {
        float armMul = ArmPenaltyUtil.reloadTicksMultiplier(
                this.scav.isLeftArmDestroyed(), this.scav.isRightArmDestroyed(),
                this.scav.isLeftArmFractured(), this.scav.isRightArmFractured());
        // Example: 100 configured ticks with a 1.5 multiplier gives 150; rounding keeps the result
        // an int.
        this.healingTicks = Math.round(this.healingDurationTicks * armMul);
        this.scav.setMedkitInUse(true);
        this.scav.getNavigation().stop();
        if (this.scav.level() instanceof ServerLevel level) {
            PositionalAudio.playPositional(level, this.scav.position(), ModSounds.SALEWA_USE.get(),
                    SoundSource.NEUTRAL, null, 0.8f, 1.0f, 10);
        }
    }

    @Override
    public void tick() {
        // Navigation is stopped on every tick, not only in start, so the scav stays put for the
        // whole countdown.
        this.scav.getNavigation().stop();
        this.scav.getLookControl().setLookAt(this.scav.getX(), this.scav.getEyeY(), this.scav.getZ());
        --this.healingTicks;
        // Reaching zero also makes canContinueToUse fail, so the heal happens once per activation;
        // if the goal is stopped earlier, no heal is applied.
        if (this.healingTicks <= 0) {
            this.scav.tryHealWithMedkit();
        }
    }

    @Override
    public void stop() {
        // Zeroing here keeps an interrupted countdown from carrying over to the next start.
        this.healingTicks = 0;
        this.scav.setMedkitInUse(false);
    }
}
