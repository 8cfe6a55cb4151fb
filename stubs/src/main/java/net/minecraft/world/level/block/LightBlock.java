// Stand-in for the host's LightBlock: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    public LightBlock(Properties properties) {
        super(properties);
        // The default level is 15 as in the game, but no waterlogged property is added here.
        addProperty(LEVEL, 15);
    }
}
