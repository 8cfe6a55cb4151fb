// Stand-in for the host's DefaultRandomPos: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
