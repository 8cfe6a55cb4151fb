// Stand-in for the host's Pose: only the members the mod calls, written from those callers.
package net.minecraft.world.entity;

public enum Pose {
    /**
     * The game's Pose has further values beyond these.
     */
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING
}
