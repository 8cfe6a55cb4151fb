package syvilor.network.hideout;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client: sends the raw JSON content of the server's
 * crafting config so the client can render the same recipe list.
 */
public record SyncCraftingConfigPacket(String json) implements CustomPacketPayload {

    /**
     * Channel id; it must match on both sides for the payload to be routed.
     */
    public static final Type<SyncCraftingConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_crafting_config"));

    public static final StreamCodec<FriendlyByteBuf, SyncCraftingConfigPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.json),
                    buf -> new SyncCraftingConfigPacket(buf.readUtf())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
