/*
 * Runs a timed splinting action. canUse requires a fracture, a splint and cover, and rules out
 * reloading or a target within the configured safe distance. start flags the medkit as in use,
 * halts navigation and plays the use sound. tick holds the scav still until splintingDurationTicks
 * have elapsed and then calls trySplintFracture. stop clears the flag. Config values are read
 * once, in the constructor.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Splint a fracture: medkit in use, stands still for
 * {@code splintingDurationTicks}, then tries to splint the fracture.
 * Only behind cover with a splint, not while reloading, and with no target
 * closer than the safe distance.
 */
public class ScavSplintGoal extends Goal {

    private final double safeTargetDistanceSqr;
    private final int splintingDurationTicks;
    private final ScavEntity scav;
    private int splintingTicks;

    public ScavSplintGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        ScavAiConfig.Medical medical = ScavAiConfig.get().medical;
        // Squared once so it can be compared with distanceToSqr directly. A safe distance of 8
        // gives 64.
        this.safeTargetDistanceSqr = medical.splintSafeTargetDistance * medical.splintSafeTargetDistance;
        this.splintingDurationTicks = medical.splintingDurationTicks;
    }

    @Override
    public boolean canUse() {
        // A zero mask means no body part has a fracture bit set.
        if (scav.getBodyParts().getFractureMask() == 0) return false;
        if (scav.isReloading() || !scav.hasSplint() || !scav.isBehindCover()) return false;
        LivingEntity target = scav.getTarget();
        return target == null || scav.distanceToSqr(target) >= safeTargetDistanceSqr;
    }

    @Override
    public boolean canContinueToUse() {
        // None of canUse's conditions are rechecked here, so a target coming close mid-splint does
        // not cancel the action. The goal ends once the countdown reaches zero.
        return splintingTicks > 0;
    }

    /**
     * Ticking every game tick makes the countdown match splintingDurationTicks in real ticks.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        splintingTicks = splintingDurationTicks;
        scav.setMedkitInUse(true);
        scav.getNavigation().stop();
        if (scav.level() instanceof ServerLevel serverLevel) {
            PositionalAudio.playPositional(
                    serverLevel,
                    scav.position(),
                    ModSounds.SALEWA_USE.get(),
                    SoundSource.NEUTRAL,
                    null,
                    0.8f,
                    1.0f,
                    10.0
            );
        }
    }

    @Override
    public void tick() {
        scav.getNavigation().stop();
        scav.getLookControl().setLookAt(scav.getX(), scav.getEyeY(), scav.getZ());
        // When the counter reaches zero, the fracture is attempted. canContinueToUse then returns
        // false, and stop clears the medkit flag.
        if (--splintingTicks <= 0) {
            scav.trySplintFracture();
        }
    }

    @Override
    public void stop() {
        splintingTicks = 0;
        scav.setMedkitInUse(false);
    }
}
