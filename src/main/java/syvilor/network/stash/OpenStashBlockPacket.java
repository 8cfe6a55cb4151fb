package syvilor.network.stash;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent client -> server to open the {@code StashBlock} at a position.
 * The server validates the block + reach, then opens a {@code StashMenu}.
 */
public record OpenStashBlockPacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<OpenStashBlockPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_stash_block")
    );

    /**
     * Only the position is sent. The handler's block-type and distance checks decide whether
     * anything opens.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenStashBlockPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBlockPos(p.pos()),
                    buf -> new OpenStashBlockPacket(buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
