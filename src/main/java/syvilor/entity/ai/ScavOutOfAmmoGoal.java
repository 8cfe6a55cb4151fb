package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.items.firearm.FirearmItem;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Behavior for when the scav has a live target but can neither fire nor reload its active firearm.
 * It moves to cover from the target, or straight away from it if no cover is found, keeps looking
 * at the target, and drops the target once the move finishes or the time window runs out.
 */
public class ScavOutOfAmmoGoal extends Goal {
    /**
     * Upper bound of 80 ticks, even if the move hasn't finished.
     */
    private static final int FLEE_TICKS = 80;
    private static final double FLEE_DISTANCE = 12.0D;
    private static final double FLEE_SPEED = 1.0D;

    private final ScavEntity scav;
    private int ticksRemaining;

    public ScavOutOfAmmoGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return isOutOfAmmoWithTarget();
    }

    @Override
    public boolean canContinueToUse() {
        return this.ticksRemaining > 0 && isOutOfAmmoWithTarget();
    }

    @Override
    public void start() {
        this.ticksRemaining = FLEE_TICKS;
        LivingEntity target = this.scav.getTarget();
        if (target == null) return;
        // Prefer cover from the target; otherwise step straight away from it.
        Vec3 cover = ScavCoverEvaluator.findBestCover(this.scav, target.position(), 16, 8, 6, true);
        Vec3 dest = cover != null ? cover : fallbackAwayFrom(target);
        this.scav.getNavigation().moveTo(dest.x, dest.y, dest.z, FLEE_SPEED);
        this.scav.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
    }

    @Override
    public void tick() {
        this.ticksRemaining--;
        LivingEntity target = this.scav.getTarget();
        if (target != null) {
            this.scav.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
        }
        // Dropping the target makes isOutOfAmmoWithTarget false, so the goal ends on its next
        // check. If pathing fails at once, isDone is already true on the first tick.
        if (this.ticksRemaining <= 0 || this.scav.getNavigation().isDone()) {
            this.scav.setTarget(null);
            this.scav.getNavigation().stop();
        }
    }

    @Override
    public void stop() {
        this.ticksRemaining = 0;
    }

    private boolean isOutOfAmmoWithTarget() {
        LivingEntity target = this.scav.getTarget();
        if (target == null || !target.isAlive()) return false;
        ItemStack stack = this.scav.getActiveFirearmStack();
        // Without a firearm in the active slot this goal never applies.
        if (!(stack.getItem() instanceof FirearmItem gun)) return false;
        return !this.scav.canFireActiveWeapon() && !this.scav.canReloadActiveWeapon(gun);
    }

    private Vec3 fallbackAwayFrom(LivingEntity target) {
        net.minecraft.world.phys.Vec3 away = this.scav.position().subtract(target.position());
        double flatLen = Math.sqrt(away.x * away.x + away.z * away.z);
        // When the scav stands on the target's X/Z, there is no direction away, so +X is used.
        if (flatLen < 1.0E-4) {
            away = new Vec3(1.0, 0.0, 0.0);
            flatLen = 1.0;
        }
        // Y is unchanged. For example, away (3, 4) has length 5, giving an offset of (7.2, 9.6).
        return this.scav.position().add(away.x / flatLen * FLEE_DISTANCE, 0.0, away.z / flatLen * FLEE_DISTANCE);
    }
}
