// Stand-in for the host's BlockTags: only the members the mod calls, written from those callers.
package net.minecraft.tags;

public class BlockTags {
}
