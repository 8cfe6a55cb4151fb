// Stand-in for the host's BlockState: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.state;

public class BlockState {
}
