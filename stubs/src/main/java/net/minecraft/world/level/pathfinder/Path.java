// Stand-in for the host's Path: only the members the mod calls, written from those callers.
package net.minecraft.world.level.pathfinder;

public class Path {
}
