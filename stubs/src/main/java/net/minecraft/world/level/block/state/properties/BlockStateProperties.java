// Stand-in for the host's BlockStateProperties: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
