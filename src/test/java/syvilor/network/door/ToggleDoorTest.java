/*
 * Tests the door-toggle payload on real server blocks. Each test first takes a fresh spot, then
 * puts a newly joined player at its centre, places a block at an offset, sends the payload as that
 * player and reads the block state back. A hand-opened door within reach switches open and then
 * closed. A door too far away, an iron door and a block that is not a door all stay as they were.
 */
package syvilor.network.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Opening and closing a door by payload: only a hand-opened door, and only within reach. */
class ToggleDoorTest {

    /**
     * Shared by spot() and playerAt(). spot() advances it, and playerAt() only reads it, so spot()
     * must run first. Each player's name then matches its own spot's number, and no two tests
     * reuse a name.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    /** A fresh player standing in the middle of the spot's block. */
    private static ServerPlayer playerAt(BlockPos spot) {
        ServerPlayer player = TestHost.join("DoorUser" + PLAYERS.get());
        // Centres the player on the block, for example at x + 0.5 and z + 0.5. The reach offsets
        // in the tests are measured from this point.
        player.teleportTo(player.serverLevel(), spot.getX() + 0.5, 64, spot.getZ() + 0.5, 0f, 0f);
        return player;
    }

    /** A spot of the player's own, far from the other tests. */
    private static BlockPos spot() {
        // The n-th spot sits at x = 30,000 + 100n, so spots are 100 blocks apart and one test's
        // blocks never land near another's.
        return new BlockPos(30_000 + 100 * PLAYERS.incrementAndGet(), 64, 30_000);
    }

    private static BlockPos door(ServerLevel level, BlockPos pos, Block block) {
        // Flag 3 notifies neighbours and sends the change to clients. Only the default state is
        // placed, which for a door is its closed state.
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    private static boolean isOpen(ServerPlayer player, BlockPos pos) {
        // getValue throws if the block has no OPEN property. That is why the stone block is
        // checked by comparing its whole state instead.
        return player.level().getBlockState(pos).getValue(BlockStateProperties.OPEN);
    }

    @Test
    void aWoodenDoorInReachOpensThenCloses() {
        BlockPos spot = spot();
        ServerPlayer player = playerAt(spot);
        BlockPos pos = door(player.serverLevel(), spot.offset(2, 0, 0), Blocks.OAK_DOOR);

        TestHost.sendAs(player, new ToggleDoorPacket(pos));
        assertTrue(isOpen(player, pos));
        TestHost.sendAs(player, new ToggleDoorPacket(pos));
        assertFalse(isOpen(player, pos));
    }

    @Test
    void aDoorOutOfReachAnIronDoorAndAnotherBlockAreLeftAsTheyAre() {
        BlockPos spot = spot();
        ServerPlayer player = playerAt(spot);
        ServerLevel level = player.serverLevel();
        // The door's near face is 2.5 blocks from the player's x, the figure in the message below.
        // The in-reach door in the other test, at offset 2, is 1.5 away.
        BlockPos far = door(level, spot.offset(3, 0, 0), Blocks.OAK_DOOR);
        BlockPos iron = door(level, spot.offset(-1, 0, 0), Blocks.IRON_DOOR);
        BlockPos stone = door(level, spot.offset(0, 0, -1), Blocks.STONE);

        TestHost.sendAs(player, new ToggleDoorPacket(far));
        assertFalse(isOpen(player, far), "2.5 blocks from the eyes is beyond the 2-block reach");
        TestHost.sendAs(player, new ToggleDoorPacket(iron));
        assertFalse(isOpen(player, iron));
        TestHost.sendAs(player, new ToggleDoorPacket(stone));
        assertEquals(Blocks.STONE.defaultBlockState(), level.getBlockState(stone));
    }
}
