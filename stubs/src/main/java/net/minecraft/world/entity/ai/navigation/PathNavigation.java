// Stand-in for the host's PathNavigation: straight-line walking toward one target at the given speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * This stub always accepts and walks in a straight line, ignoring blocks and height, while the
     * game's moveTo returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public Path createPath(BlockPos pos, int accuracy) { return new Path(pos, true); }
    public void stop() { target = null; }
    public boolean isDone() { return target == null; }
    public boolean isInProgress() { return target != null; }

    /** One step toward the target; arriving within half a block ends the move. */
    public void tick() {
        if (target == null) return;
        Vec3 d = target.subtract(mob.position());
        double h = Math.sqrt(d.x * d.x + d.z * d.z);
        if (h < 0.5) { target = null; return; }
        double step = Math.min(h, mob.getSpeedPerTick() * speed);
        mob.setPos(mob.getX() + d.x / h * step, mob.getY(), mob.getZ() + d.z / h * step);
        mob.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
    }
}
