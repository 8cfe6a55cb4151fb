/*
 * Toggles a door on the server when a client asks. On the main thread the handler checks reach,
 * then that the block is a DoorBlock with an OPEN property and a type that can be opened by hand.
 * It then flips OPEN and plays an open or close sound. Only the position comes from the packet,
 * and everything else is read from server state.
 */
package syvilor.network.door;

import syvilor.util.InteractionReachUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ToggleDoorPacketHandler {

    // Maximum interaction distance (blocks).
    private static final double MAX_REACH = 2.0;

    public static void handle(ToggleDoorPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) context.player();
            Level level = sp.level();
            // Only a ServerLevel has the setBlock and playSound calls used below.
            if (!(level instanceof ServerLevel serverLevel)) return;

            BlockPos pos = packet.pos();

            // Reject doors out of the player's reach.
            if (!InteractionReachUtil.canReachBlock(sp, pos, MAX_REACH)) return;

            BlockState state = serverLevel.getBlockState(pos);
            Block block = state.getBlock();
            // The hasProperty guard keeps getValue from throwing for a block without OPEN.
            if (!(block instanceof DoorBlock) || !state.hasProperty(BlockStateProperties.OPEN))
                return;

            // Prevent remote opening of Iron Doors
            DoorBlock doorBlock = (DoorBlock) block;
            if (!doorBlock.type().canOpenByHand()) return;

            // Toggle OPEN property directly via setBlock.
            boolean wasOpen = state.getValue(BlockStateProperties.OPEN);
            state = state.setValue(BlockStateProperties.OPEN, !wasOpen);
            // Flag 3 notifies neighbours and sends the change to clients.
            serverLevel.setBlock(pos, state, 3);

            // Play the door sound
            SoundEvent sound = wasOpen
                    ? SoundEvents.WOODEN_DOOR_CLOSE
                    : SoundEvents.WOODEN_DOOR_OPEN;
            // A null player plays the sound to everyone nearby, the sender included, with the
            // pitch spread randomly between 0.95 and 1.05.
            serverLevel.playSound(null, pos, sound,
                    SoundSource.BLOCKS, 1.0f,
                    0.95f + serverLevel.random.nextFloat() * 0.1f);
        });
    }
}
