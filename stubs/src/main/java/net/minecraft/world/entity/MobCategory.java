// Stand-in for the host's MobCategory: only the members the mod calls, written from those callers.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * The game's MobCategory has more categories than these five.
     */
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
