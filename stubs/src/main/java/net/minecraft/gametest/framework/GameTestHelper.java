// Stand-in for the host's GameTestHelper: only the members the mod calls, written from those callers.
// Positions given to it are relative to the test's origin in the level.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }
    /**
     * Adds the relative position to the origin without any rotation, whereas the game's helper
     * also turns it by the test's rotation.
     */
    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative.getX(), relative.getY(), relative.getZ()); }

    public void setBlock(BlockPos pos, Block block) { level.setBlockAndUpdate(absolutePos(pos), block.defaultBlockState()); }

    public void assertTrue(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    public void assertFalse(boolean condition, String message) { assertTrue(!condition, message); }

    public GameTestSequence startSequence() { return new GameTestSequence(this); }
    public void succeed() { succeeded = true; }
    public boolean hasSucceeded() { return succeeded; }
    public void fail(String message) { throw new GameTestAssertException(message); }
}
