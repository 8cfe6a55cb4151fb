// Stand-in for the host's BlockEntity: only the members the mod calls, written from those callers.
// Saved as a CompoundTag through the overridable saveAdditional/loadAdditional.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }
    /**
     * Only sets a flag here; the game also has the level mark the chunk for saving and update
     * comparator outputs.
     */
    public void setChanged() { changed = true; }

    /** True once setChanged was called since the last save. */
    public boolean isChanged() { return changed; }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {}

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, provider);
        changed = false;
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider provider) {
        CompoundTag tag = saveWithoutMetadata(provider);
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (id != null) tag.putString("id", id.toString());
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /**
     * Only calls loadAdditional here; the game also reads the saved data components into the block
     * entity.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider provider) { loadAdditional(tag, provider); }

    public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return new CompoundTag(); }
}
