/*
 * Network payload that moves one JSON text of trader overrides under the
 * syvilor:sync_trader_overrides id.
 */
package syvilor.network.trade;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the JSON as a length-prefixed UTF-8 byte array. */
public record SyncTraderOverridesPacket(String json) implements CustomPacketPayload {
    public static final Type<SyncTraderOverridesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_trader_overrides"));

    /**
     * Sending raw bytes avoids the character cap of writeUtf. The decoder must use the same UTF-8
     * charset to rebuild exactly the string the encoder wrote.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncTraderOverridesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeByteArray(packet.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> new SyncTraderOverridesPacket(new String(buf.readByteArray(), StandardCharsets.UTF_8)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
