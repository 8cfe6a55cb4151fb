// Stand-in for the host's BlockBehaviour: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
}
