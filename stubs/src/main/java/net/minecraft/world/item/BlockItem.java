// Stand-in for the host's BlockItem: only the members the mod calls, written from those callers.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        if (block != null) BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    /** A block item is named by its block. */
    @Override
    public String getDescriptionId() { return block != null ? block.getDescriptionId() : super.getDescriptionId(); }
}
