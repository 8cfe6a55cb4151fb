/*
 * Client-to-server request that names a searched container by its block position, which is the
 * payload's only field.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C→S. Asks the server to cancel the container search at {@code pos}.
 */
public record CancelSearchPacket(BlockPos pos) implements CustomPacketPayload {

    public static final Type<CancelSearchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_search"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CancelSearchPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBlockPos(pkt.pos()),
                    buf -> new CancelSearchPacket(buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
