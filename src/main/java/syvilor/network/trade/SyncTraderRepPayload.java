/*
 * Moves the player's per-trader reputation map using a hand-written codec. The wire format is an
 * int entry count, then for each entry an int byte length, the UTF-8 key bytes and a float. The
 * handler above sends it after each trade with the full map from TraderReputationData.
 */
package syvilor.network.trade;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent from server to client with the player's per-trader reputation map. */
public record SyncTraderRepPayload(Map<String, Float> reputations) implements CustomPacketPayload {

    public static final Type<SyncTraderRepPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_trader_rep"));

    public static final StreamCodec<ByteBuf, SyncTraderRepPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SyncTraderRepPayload decode(ByteBuf buf) {
                    // The count is read straight from the wire and used as the map's initial
                    // capacity; a count of zero gives an empty map.
                    int size = buf.readInt();
                    Map<String, Float> map = new HashMap<>(size);
                    for (int i = 0; i < size; i++) {
                        int keyLen = buf.readInt();
                        // toString reads at readerIndex without moving it, so skipBytes must
                        // follow; otherwise the float would be read from the key's bytes.
                        String key = buf.toString(buf.readerIndex(), keyLen, StandardCharsets.UTF_8);
                        buf.skipBytes(keyLen);
                        float value = buf.readFloat();
                        map.put(key, value);
                    }
                    return new SyncTraderRepPayload(map);
                }

                @Override
                public void encode(ByteBuf buf, SyncTraderRepPayload payload) {
                    // Entries are written in the map's iteration order; the decoder does not
                    // depend on that order.
                    buf.writeInt(payload.reputations().size());
                    for (Map.Entry<String, Float> entry : payload.reputations().entrySet()) {
                        byte[] keyBytes = entry.getKey().getBytes(StandardCharsets.UTF_8);
                        // The length is in bytes, not characters, because a multi-byte UTF-8 key
                        // has more bytes than characters and the decoder skips by byte count.
                        buf.writeInt(keyBytes.length);
                        buf.writeBytes(keyBytes);
                        buf.writeFloat(entry.getValue());
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
