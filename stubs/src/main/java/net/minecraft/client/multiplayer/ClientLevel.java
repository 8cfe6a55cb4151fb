// Stand-in for the host's ClientLevel: a client-side Level. The host shows it the server level of its dimension:
// in one JVM its blocks and block entities are read through that level, as the game's connection sends them.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    /** The server level whose blocks this level shows, or null when none is shown. */
    private Level shown;

    /**
     * Without a shown level, reads go to the inherited Level methods; the game reads the chunks
     * the client has received.
     */
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
    public ClientLevel() { this(Level.OVERWORLD); }

    public void show(Level serverLevel) { this.shown = serverLevel; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return shown != null ? shown.getBlockState(pos) : super.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return shown != null ? shown.getBlockEntity(pos) : super.getBlockEntity(pos); }
}
