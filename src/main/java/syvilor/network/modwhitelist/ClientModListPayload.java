/*
 * Carries the client's installed mod IDs to the server as a custom payload on the
 * syvilor:mod_whitelist channel. The codec writes a VarInt count followed by each ID as a UTF
 * string. Decoding reads them back in the same order before the server handler checks the list.
 */
package syvilor.network.modwhitelist;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: sends the list of mod IDs installed on the client.
 */
public record ClientModListPayload(String[] modIds) implements CustomPacketPayload {

    public static final Type<ClientModListPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "mod_whitelist"));

    public static final StreamCodec<FriendlyByteBuf, ClientModListPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.modIds().length);
                for (String id : packet.modIds()) {
                    buf.writeUtf(id);
                }
            },
            buf -> {
                int count = buf.readVarInt();
                // Each encoded string takes at least one length byte, so a count larger than the
                // remaining bytes can never be satisfied. For example, a count of 500 with 40
                // bytes left is rejected before a 500-element array is allocated, and negative
                // counts are refused as well.
                if (count < 0 || count > buf.readableBytes()) {
                    throw new IllegalArgumentException("Mod list count " + count + " exceeds readable bytes " + buf.readableBytes());
                }
                String[] ids = new String[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = buf.readUtf();
                }
                return new ClientModListPayload(ids);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
