/*
 * Client-to-server request that names a corpse entity by id and is serialised as a single int.
 */
package syvilor.network.search;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C→S. Asks the server to cancel the corpse search for {@code entityId}.
 */
public record CancelCorpseSearchPacket(int entityId) implements CustomPacketPayload {

    public static final Type<CancelCorpseSearchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_corpse_search"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CancelCorpseSearchPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeInt(pkt.entityId()),
                    buf -> new CancelCorpseSearchPacket(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
