// Stand-in for the host's MobCategory: only the members the mod calls, written from those callers.
package net.minecraft.world.entity;

public class MobCategory {
}
