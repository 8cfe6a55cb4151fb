// Stand-in for the host's Goal: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.ai.goal;

public class Goal {
}
