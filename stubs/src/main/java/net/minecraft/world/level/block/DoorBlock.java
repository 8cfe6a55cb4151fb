// Stand-in for the host's DoorBlock: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DoorBlock extends Block {
    private final BlockSetType type;

    public DoorBlock(BlockSetType type, Properties properties) {
        super(properties);
        this.type = type;
        // Only OPEN is added here; the game's doors also carry facing, half, hinge and powered
        // states.
        addProperty(BlockStateProperties.OPEN, false);
    }

    public BlockSetType type() { return type; }
}
