package syvilor.entity.ai;

import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.M67GrenadeProjectile;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.items.ModItems;
import syvilor.network.firearm.ScavFireAnimPayload;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import java.util.EnumSet;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Goal кидания гранаты (F1 или M67) по дуге.
 *
 * <p>Пока goal не активен:
 * <ul>
 *   <li>{@code cooldown} тикает вниз.</li>
 *   <li>Когда cooldown == 0 и у scav есть граната — пробуем принять решение о броске.</li>
 * </ul>
 *
 * <p>Бросок с телеграфом ({@link #windupTicks}): когда решение приняли,
 * scav стопится, играет предупреждающий звук, смотрит на цель и ждёт
 * {@code windupTicks} тиков перед фактическим броском.
 *
 * <p>Расчёт параболы (гравитация {@link #GRAVITY}):
 * <ol>
 *   <li>Угол фиксированный: {@link #LAUNCH_ELEV_RAD} = 32° к горизонтали.</li>
 *   <li>Решаем для {@code v}: {@code horiz * tan(θ) = horiz*horiz*gravity / (2*v^2*cos^2(θ)) + dy}.</li>
 *   <li>Если v вне [min, max] — fallback: бросок прямо на цель со
 *       скоростью, зависящей от горизонтальной дистанции.</li>
 *   <li>Бросок: {@code projectile.shoot(vx, vy, vz, speed, 0)} с
 *       направлением [horizontal_axis * cos(θ), sin(θ)] * speed.</li>
 * </ol>
 */
public class ScavGrenadeGoal extends Goal {
    /** Гравитация снаряда, используемая в расчёте дуги. */
    private static final double GRAVITY = 0.03;
    /** Угол запуска — 32° к горизонтали. */
    private static final double LAUNCH_ELEV_RAD = Math.toRadians(32.0);

    private final ScavEntity scav;
    private final double minRange;
    private final double maxRange;
    private final double throwChance;
    private final double coverThrowChance;
    private final int windupTicks;
    private final int cooldownMinTicks;
    private final int cooldownMaxTicks;
    private final double aimSpreadRad;
    private final double minLaunchSpeed;
    private final double maxLaunchSpeed;

    private int cooldown;
    /** Тиков осталось до ФАКТИЧЕСКОГО броска после принятия решения. */
    private int windup;
    /** Решение о броске принято и зафиксировано до конца цикла. */
    private boolean decided;
    /** Бросок за укрытие (цель за стеной): обходит LOS-гейт в {@link #resolveAim()}. */
    private boolean coverCommitted;
    @Nullable
    private Vec3 aimPos;

    public ScavGrenadeGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        ScavAiConfig.Grenade g = ScavAiConfig.get().grenade;
        this.minRange = g.minRange;
        this.maxRange = g.maxRange;
        this.throwChance = g.throwChance;
        this.coverThrowChance = g.coverThrowChance;
        this.windupTicks = g.windupTicks;
        this.cooldownMinTicks = g.cooldownMinTicks;
        this.cooldownMaxTicks = g.cooldownMaxTicks;
        this.aimSpreadRad = g.aimSpreadRad;
        this.minLaunchSpeed = g.minLaunchSpeed;
        this.maxLaunchSpeed = g.maxLaunchSpeed;
    }

    @Override
    public boolean canUse() {
        // Cooldown между бросками тикаем сами до 0.
        if (cooldown > 0) {
            // Cooldown drops by one per canUse poll and never while the goal runs.
            cooldown--;
            return false;
        }
        // Losing the grenade, or running on the client, drops any pending decision.
        if (!this.scav.hasGrenade() || !(this.scav.level() instanceof ServerLevel)) {
            resetCycle();
            return false;
        }
        // Решение принимается один раз за цикл и держится, пока не найдётся точка прицела.
        if (!this.decided && !startDecision())
            return false;
        // A decided throw stays pending across polls while resolveAim returns null; the cooldown
        // is not restarted meanwhile.
        Vec3 aim = resolveAim();
        if (aim == null)
            return false;
        this.aimPos = aim;
        return true;
    }

    private boolean startDecision() {
        LivingEntity t = this.scav.getTarget();
        if (t != null && t.isAlive()) {
            double dist = this.scav.distanceTo(t);
            // Target hidden but in range: either commit to a cover throw, or skip the normal throw
            // roll and restart the cooldown.
            if (dist >= minRange && dist <= maxRange && !this.scav.hasLineOfSight(t)) {
                if (this.scav.getRandom().nextDouble() < coverThrowChance) {
                    this.decided = true;
                    this.coverCommitted = true; // через стену → resolveAim пропускает LoS
                    return true;
                }
                // The cooldown range is inclusive: min 40 and max 80 give 40..80 ticks.
                this.cooldown = cooldownMinTicks
                        + this.scav.getRandom().nextInt(cooldownMaxTicks - cooldownMinTicks + 1);
                return false;
            }
        }
        // Reached with a visible target, an out-of-range target, or none at all; whether there is
        // a valid aim point is checked later in resolveAim.
        if (this.scav.getRandom().nextDouble() >= throwChance) {
            this.cooldown = cooldownMinTicks
                    + this.scav.getRandom().nextInt(cooldownMaxTicks - cooldownMinTicks + 1);
            return false;
        }
        this.decided = true;
        this.coverCommitted = false;
        return true;
    }

    /**
     * Точка прицела на данный тик или null, если бросать нельзя.
     * Живая цель: должна быть в диапазоне дальности и видна (кроме броска
     * за укрытие). Нет живой цели: бросаем по last known позиции, если она
     * в диапазоне дальности.
     */
    @Nullable
    private Vec3 resolveAim() {
        LivingEntity t = this.scav.getTarget();
        if (t != null && t.isAlive()) {
            double dist = this.scav.distanceTo(t);
            // Linear distance here; the last-known branch compares squares, which covers the same
            // range.
            if (dist < this.minRange || dist > this.maxRange)
                return null;
            if (!this.scav.hasLineOfSight(t) && !this.coverCommitted)
                return null;
            // Aims 0.3 blocks above the target's feet position.
            return t.position().add(0.0, 0.3, 0.0);
        }
        Vec3 lastKnown = this.scav.getLastKnownTargetPos();
        if (lastKnown != null) {
            double distSqr = this.scav.distanceToSqr(lastKnown);
            double minSqr = minRange * minRange;
            double maxSqr = maxRange * maxRange;
            if (distSqr >= minSqr && distSqr <= maxSqr) {
                return lastKnown.add(0.0, 0.3, 0.0);
            }
        }
        return null;
    }

    @Override
    public boolean canContinueToUse() {
        // Stays active through the windup and the throw tick; stop() clears aimPos, which ends the
        // goal.
        return this.windup >= 0 && this.aimPos != null;
    }

    @Override
    public void start() {
        // With windupTicks 20 the scav waits 20 ticks and throws on the 21st.
        this.windup = windupTicks;
        this.scav.getNavigation().stop();
        warnBeforeThrow();
    }

    /** Предупреждающий звук перед броском, высота 0.9-1.1. */
    private void warnBeforeThrow() {
        if (this.scav.level() instanceof ServerLevel serverLevel) {
            PositionalAudio.playPositional(
                    serverLevel,
                    this.scav.position(),
                    ModSounds.SCAV_BOMB.get(),
                    SoundSource.HOSTILE,
                    null,
                    1.0f,
                    0.9f + this.scav.getRandom().nextFloat() * 0.2f,
                    40.0);
        }
    }

    @Override
    public void stop() {
        resetCycle();
    }

    private void resetCycle() {
        this.windup = 0;
        this.decided = false;
        this.coverCommitted = false;
        this.aimPos = null;
    }

    @Override
    public void tick() {
        if (this.aimPos == null) {
            stop();
            return;
        }
        facePos(this.aimPos);
        // Post-decrement means the check sees the old value, so windupTicks 0 throws on the first
        // tick.
        if (this.windup-- > 0) {
            // Во время замаха обновляем прицел, если он ещё доступен.
            Vec3 fresh = resolveAim();
            // If the aim becomes invalid during the windup, the last valid point is kept.
            if (fresh != null) this.aimPos = fresh;
            this.scav.getNavigation().stop();
            return;
        }
        throwGrenade(this.aimPos);
        stop();
    }

    private void facePos(Vec3 pos) {
        double dx = pos.x - this.scav.getX();
        double dz = pos.z - this.scav.getZ();
        // atan2 gives the angle from +X; subtracting 90° converts it to Minecraft yaw, where 0
        // faces +Z. Yaw, body and head are set together so the scav turns at once.
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
        this.scav.setYRot(yaw);
        this.scav.setYBodyRot(yaw);
        this.scav.setYHeadRot(yaw);
        this.scav.getLookControl().setLookAt(pos.x, pos.y + 1.0, pos.z);
    }

    private void throwGrenade(Vec3 aim) {
        // The stack is read before consuming so the grenade type is still known afterwards.
        ItemStack grenadeStack = this.scav.peekGrenade();
        if (!this.scav.consumeGrenade()) {
            return;
        }

        // Тип снаряда и запал выбираются по предмету гранаты.
        F1GrenadeProjectile grenade = (grenadeStack.is(ModItems.M67_GRENADE.get()))
                ? new M67GrenadeProjectile(ModEntities.M67_GRENADE.get(), this.scav, this.scav.level())
                : new F1GrenadeProjectile(ModEntities.F1_GRENADE.get(), this.scav, this.scav.level());

        // M67 gets 100 and any other grenade 70; the same item check picks the projectile class.
        int fuse = grenadeStack.is(ModItems.M67_GRENADE.get()) ? 100 : 70;
        grenade.setRemainingFuse(fuse);

        // Released 0.1 below eye height; lobVelocity uses this same point as its origin.
        Vec3 start = new Vec3(this.scav.getX(), this.scav.getEyeY() - 0.1, this.scav.getZ());
        grenade.setPos(start.x, start.y, start.z);

        Vec3 vel = lobVelocity(start, aim);
        // Inaccuracy is 0, so any azimuth spread comes only from lobVelocity.
        grenade.shoot(vel.x, vel.y, vel.z, (float) vel.length(), 0f);

        this.scav.level().addFreshEntity(grenade);
        this.scav.level().playSound(null, this.scav.getX(), this.scav.getY(), this.scav.getZ(),
                ModSounds.F1_PIN_PULL.get(), SoundSource.HOSTILE, 1.0f, 1.0f);

        // Рассылаем анимацию броска игрокам в радиусе 300 блоков
        if (this.scav.level() instanceof ServerLevel serverLevel) {
            ScavFireAnimPayload payload = new ScavFireAnimPayload(this.scav.getId());
            for (ServerPlayer nearbyPlayer : serverLevel.getPlayers(
                    p -> p.distanceToSqr(this.scav) < 300.0 * 300.0)) {
                PacketDistributor.sendToPlayer(nearbyPlayer, payload, new CustomPacketPayload[0]);
            }
        }

        // The cooldown starts only after a grenade was actually consumed; a failed consume returns
        // early and leaves it at 0.
        this.cooldown = cooldownMinTicks
                + this.scav.getRandom().nextInt(cooldownMaxTicks - cooldownMinTicks + 1);
    }

    /**
     * Скорость запуска по параболе под фиксированным углом {@link #LAUNCH_ELEV_RAD}
     * с разбросом по азимуту {@code aimSpreadRad}. Если решения нет или
     * скорость вне [minLaunchSpeed, maxLaunchSpeed] — бросок прямо на цель
     * со скоростью, зажатой в этот диапазон.
     */
    private Vec3 lobVelocity(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);

        // Within 0.0001 blocks horizontally there is no azimuth to aim along.
        if (horiz < 0.0001) {
            // Цель прямо под scav — кидаем вверх минимально.
            return new Vec3(0.0, 1.0, 0.0).scale(minLaunchSpeed);
        }

        // Решение для v^2 (по уравнению полёта):
        //   horiz * tanθ = gravity * horiz * horiz / (2 * v^2 * cos^2θ) + dy
        double tanE = Math.tan(LAUNCH_ELEV_RAD);
        double cosE = Math.cos(LAUNCH_ELEV_RAD);
        double denom = horiz * tanE - dy;
        // A denom at or below 0.05 means the target sits on or above the 32° line, so no lob at
        // this angle reaches it. Example: horiz 10 and dy 0 give denom 6.25 and vSqr =
        // 0.03·100/12.5 = 0.24.
        double vSqr = (denom > 0.05) ? (GRAVITY * horiz * horiz) / (2.0 * denom) : -1.0;
        // vSqr is the horizontal speed squared; dividing its root by cosθ gives the full launch
        // speed. Example: sqrt(0.24) = 0.49, and 0.49/0.848 ≈ 0.58.
        double v = (vSqr > 0) ? Math.sqrt(vSqr) / cosE : -1.0;
        if (v < minLaunchSpeed || v > maxLaunchSpeed || Double.isNaN(v)) {
            // Фоллбэк: бросок по прямой на цель без разброса.
            double distToTarget = Math.sqrt(horiz * horiz + dy * dy);
            // Fallback speed grows with horizontal distance: horiz 10 gives 0.6 + 0.5 = 1.1 before
            // clamping.
            double clampedSpeed = Mth.clamp(0.6 + 0.05 * horiz, minLaunchSpeed, maxLaunchSpeed);
            return new Vec3(dx / distToTarget, dy / distToTarget, dz / distToTarget)
                    .scale(clampedSpeed);
        }

        double az = Math.atan2(dz, dx);
        // The spread is uniform in [-aimSpreadRad, +aimSpreadRad].
        double spread = (scav.getRandom().nextDouble() - 0.5) * 2.0 * aimSpreadRad;
        az += spread;

        double vHoriz = v * Math.cos(LAUNCH_ELEV_RAD);
        double vVert = v * Math.sin(LAUNCH_ELEV_RAD);
        return new Vec3(
                Math.cos(az) * vHoriz,
                vVert,
                Math.sin(az) * vHoriz);
    }
}
