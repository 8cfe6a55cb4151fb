/*
 * Carries a client request to empty a magazine or internal-magazine weapon held by a corpse,
 * naming the corpse entity, the source zone and a position within it; TYPE identifies the payload
 * and STREAM_CODEC moves it over the wire.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: ejects every round from the magazine (or internal
 * magazine weapon) sitting in a corpse slot or grid cell.
 */
public record UnloadCorpseMagPacket(int entityId, String srcZone, int srcX, int srcY)
        implements CustomPacketPayload {

    public static final Type<UnloadCorpseMagPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "unload_corpse_mag"));

    /**
     * Fields are written and read in the same fixed order: entityId as a VarInt, srcZone as a UTF
     * string, then srcX and srcY as four-byte ints.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UnloadCorpseMagPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.entityId);
                        buf.writeUtf(p.srcZone);
                        buf.writeInt(p.srcX);
                        buf.writeInt(p.srcY);
                    },
                    buf -> new UnloadCorpseMagPacket(
                            buf.readVarInt(), buf.readUtf(), buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
