// Stand-in for the host's LevelChunk: only the members the mod calls, written from those callers.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
