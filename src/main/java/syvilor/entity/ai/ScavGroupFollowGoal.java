package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Цель: свободный скав держится рядом с лидером группы свободных скавов.
 * <ul>
 *   <li>И сам скав, и лидер должны быть свободны (нет цели, тревоги,
 *   подозрения, потери контакта, перезарядки, лечения).</li>
 *   <li>Группа — до maxGroupSize свободных скавов в радиусе groupRadius,
 *   упорядоченных по EID.</li>
 *   <li>Лидер — свободный скав с наименьшим EID; переизбирается
 *   периодически.</li>
 *   <li>Последователи идут напрямую к лидеру, пока дальше минимальной
 *   дистанции.</li>
 * </ul>
 */
public class ScavGroupFollowGoal extends Goal {
    /** Скорость следования за лидером. */
    private static final double FOLLOW_SPEED = 0.75;

    /** Период переизбрания лидера в тиках. */
    private static final int REPICK_TICKS = 40;

    private final ScavEntity scav;
    private final double groupRadius;
    private final double minDistanceSqr;
    private final double maxDistanceSqr;
    private final int maxGroupSize;

    private ScavEntity leader;
    private int repickTicks;

    public ScavGroupFollowGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE));
        ScavAiConfig.Squad squad = ScavAiConfig.get().squad;
        this.groupRadius = squad.idleGroupRadius;
        this.minDistanceSqr = squad.idleGroupFollowMinDistance * squad.idleGroupFollowMinDistance;
        this.maxDistanceSqr = squad.idleGroupFollowMaxDistance * squad.idleGroupFollowMaxDistance;
        // A group needs at least two members, so the size is floored at 2.
        this.maxGroupSize = Math.max(2, squad.idleGroupMaxSize);
    }

    @Override
    public boolean canUse() {
        if (!isFree(this.scav))
            return false;
        // The leader is re-chosen on every poll; a scav that is itself the leader follows no one.
        this.leader = this.chooseLeader();
        if (this.leader == null || this.leader == this.scav)
            return false;
        // Start only when farther than the minimum follow distance.
        return this.scav.distanceToSqr(this.leader) > this.minDistanceSqr;
    }

    @Override
    public boolean canContinueToUse() {
        return this.leader != null
                && this.leader.isAlive()
                && isFree(this.scav)
                && isFree(this.leader)
                && this.scav.distanceToSqr(this.leader) > this.minDistanceSqr;
    }

    @Override
    public void start() {
        // Zero makes the first tick re-pick the leader at once.
        this.repickTicks = 0;
        this.moveTowardLeader();
    }

    @Override
    public void stop() {
        this.leader = null;
        this.scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (this.leader == null)
            return;

        // Re-picks every REPICK_TICKS (40) ticks. A null result keeps the old leader. If the scav
        // picks itself, its distance is 0, so canContinueToUse ends the goal.
        if (--this.repickTicks <= 0) {
            this.repickTicks = REPICK_TICKS;
            ScavEntity picked = this.chooseLeader();
            if (picked != null)
                this.leader = picked;
        }

        double distSqr = this.scav.distanceToSqr(this.leader);
        // Between the min and max distances the current path is left running.
        if (distSqr > this.maxDistanceSqr || this.scav.getNavigation().isDone()) {
            this.moveTowardLeader();
        } else if (distSqr <= this.minDistanceSqr) {
            this.scav.getNavigation().stop();
        }
    }

    private void moveTowardLeader() {
        if (this.leader != null) {
            this.scav.getNavigation().moveTo(this.leader.getX(), this.leader.getY(),
                    this.leader.getZ(), FOLLOW_SPEED);
        }
    }

    /**
     * Свободные скавы в радиусе groupRadius, отсортированные по EID, не
     * больше maxGroupSize. Лидер — первый из них, если в группе хотя бы
     * двое и сам скав в неё попал.
     */
    private ScavEntity chooseLeader() {
        if (!(this.scav.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        AABB area = this.scav.getBoundingBox().inflate(this.groupRadius);
        // isFree doubles as the entity filter, so the scav itself is included when free. Sorting
        // by EID before the limit lets scavs that see the same free set agree on one leader.
        List<ScavEntity> free = serverLevel
                .getEntitiesOfClass(ScavEntity.class, area, this::isFree)
                .stream()
                .sorted(Comparator.comparingInt(Entity::getId))
                .limit(maxGroupSize)
                .toList();
        // Группы нет, если свободных меньше двух или сам скав не попал в первые maxGroupSize.
        if (free.size() < 2 || !free.contains(this.scav))
            return null;
        return free.get(0);
    }

    /**
     * Скав жив и ничем не занят: нет цели, тревоги укрытия, подозрения,
     * потери контакта, перезарядки и лечения.
     */
    private boolean isFree(ScavEntity candidate) {
        return candidate.isAlive()
                && candidate.getTarget() == null
                && !candidate.hasCoverAlarm()
                && !candidate.isSuspicious()
                && !candidate.isLostContact()
                && !candidate.isReloading()
                && !candidate.isHealing();
    }
}
