/*
 * Defines a payload that ships one string through a plain FriendlyByteBuf codec, so encoding and
 * decoding need no registry access.
 */
package syvilor.network.starter;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C: server → client. Carries the starter-kit config as an
 * already-serialized JSON string.
 */
public record SyncStarterKitConfigPacket(String json) implements CustomPacketPayload {

    public static final Type<SyncStarterKitConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_starter_kit_config")
    );

    public static final StreamCodec<FriendlyByteBuf, SyncStarterKitConfigPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.json()),
                    buf -> new SyncStarterKitConfigPacket(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
