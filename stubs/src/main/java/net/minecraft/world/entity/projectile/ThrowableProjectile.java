// Stand-in for the host's ThrowableProjectile: only the members the mod calls, written from those callers.
// Each tick: looks for a living entity or a non-air block on the path, reports the hit, moves, applies drag and gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    protected double getDefaultGravity() { return 0.03; }

    @Override public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 v = getDeltaMovement();
        HitResult hit = findHit(from, v);
        if (hit != null) {
            onHit(hit);
            if (isRemoved()) return;
            if (hit.getType() == HitResult.Type.BLOCK) {
                // A bounce handler may have moved the projectile or changed its motion; stop here this tick.
                return;
            }
        }
        setPos(from.add(v));
        Vec3 nv = getDeltaMovement().scale(isInWater() ? 0.8 : 0.99);
        if (!isNoGravity()) nv = nv.add(0, -getDefaultGravity(), 0);
        setDeltaMovement(nv);
    }

    private HitResult findHit(Vec3 from, Vec3 v) {
        double len = v.length();
        if (len < 1.0E-7 || level() == null) return null;
        Vec3 to = from.add(v);
        AABB sweep = getBoundingBox().expandTowards(v).inflate(1.0);
        Entity best = null;
        Vec3 bestAt = null;
        double bestDist = Double.MAX_VALUE;
        // Only living entities are tried here; the game also lets projectiles hit other pickable
        // entities, such as boats.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, sweep, this::canHitEntity)) {
            AABB box = e.getBoundingBox().inflate(0.3);
            var at = box.clip(from, to);
            if (at.isEmpty()) continue;
            double d = from.distanceToSqr(at.get());
            if (d < bestDist) { bestDist = d; best = e; bestAt = at.get(); }
        }
        int steps = Math.max(1, (int) Math.ceil(len / 0.25));
        BlockPos start = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.add(v.scale((double) i / steps));
            if (bestAt != null && from.distanceToSqr(p) > bestDist) break;
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            if (bp.equals(start)) continue;
            // Any non-air block counts here, fluids and plants included, and blocks are found by
            // sampling the path every quarter block; the game clips against collision shapes.
            if (!level().getBlockState(bp).isAir()) {
                return new BlockHitResult(p, Direction.getNearest(-v.x, -v.y, -v.z), bp, false);
            }
        }
        return best != null ? new EntityHitResult(best, bestAt) : null;
    }
}
