// Stand-in for the host's BlockItem: only the members the mod calls, written from those callers.
package net.minecraft.world.item;

public class BlockItem {
}
