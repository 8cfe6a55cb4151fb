/*
 * Handles a stash-open request on the main thread through a chain of early returns: raid guard,
 * server level, distance to the block centre, then block type. Only when all of these pass does it
 * open the stash menu and then call StashBlock.openStash.
 */
package syvilor.network.stash;

import syvilor.blocks.StashBlock;
import syvilor.inventory.StashMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for {@link OpenStashBlockPacket}. Validates that the
 * clicked block is a {@code StashBlock} within reach, then opens the
 * standard {@code StashMenu}.
 */
public class OpenStashBlockPacketHandler {

    /**
     * Measured in blocks, from the player's position to the centre of the target block.
     */
    private static final double MAX_REACH = 6.0;

    public static void handle(OpenStashBlockPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) {
                return;
            }
            if (!(player.level() instanceof ServerLevel level)) {
                return;
            }
            BlockPos pos = packet.pos();
            // Example: a player 5 blocks away horizontally and 4 vertically from the centre is
            // about 6.4 away, so the request is ignored.
            if (player.position().distanceTo(Vec3.atCenterOf(pos)) > MAX_REACH) {
                return;
            }
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof StashBlock)) {
                return;
            }
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new StashMenu(id, inv),
                    Component.literal("Stash")
            ));
            StashBlock.openStash(player);
        });
    }
}
