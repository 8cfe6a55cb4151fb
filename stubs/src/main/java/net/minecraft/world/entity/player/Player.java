// Stand-in for the host's Player: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.player;

public class Player {
}
