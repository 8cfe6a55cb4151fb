// Stand-in for the host's DefaultRandomPos: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /** A random spot within the given ranges whose direction from the mob points away from the given position. */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 away = mob.position().subtract(awayFrom);
        for (int i = 0; i < 10; i++) {
            double dx = (mob.getRandom().nextDouble() * 2 - 1) * horizontal;
            double dz = (mob.getRandom().nextDouble() * 2 - 1) * horizontal;
            double dy = (mob.getRandom().nextDouble() * 2 - 1) * vertical;
            if (dx * away.x + dz * away.z < 0) continue;
            // Unlike the game, this stub does not check that the spot is walkable or reachable.
            return new Vec3(Math.floor(mob.getX() + dx) + 0.5, Math.floor(mob.getY() + dy), Math.floor(mob.getZ() + dz) + 0.5);
        }
        return null;
    }
}
