// Stand-in for the host's LookControl: turns the mob's head and pitch toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(double x, double y, double z) {
        double dx = x - mob.getX(), dy = y - mob.getEyeY(), dz = z - mob.getZ();
        double h = Math.sqrt(dx * dx + dz * dz);
        mob.setYHeadRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, h)));
    }

    /**
     * This stub ignores the turn limits and snaps at once, whereas the game turns a little each
     * tick.
     */
    public void setLookAt(double x, double y, double z, float yMax, float xMax) { setLookAt(x, y, z); }
}
