// Stand-in for the host's EntityBlock: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only newBlockEntity here; the game's interface also has default ticker and listener hooks.
 */
public interface EntityBlock {
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
