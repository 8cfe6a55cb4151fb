/*
 * A plain Block subclass that only forwards its properties, so all its behaviour comes from Block
 * and those properties.
 */
package syvilor.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Metal block marking where players go into a raid. Like StashBlock it has no interaction of its
 * own.
 */
public class RaidInBlock extends Block {

    public RaidInBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
