// Stand-in for the host's RandomSource: only the members the mod calls, written from those callers.
package net.minecraft.util;

public class RandomSource {
}
