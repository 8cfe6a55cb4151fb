/*
 * A client request to open a corpse. It carries only the entity id, which the stream codec encodes
 * as a VarInt.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenCorpsePacket(int entityId) implements CustomPacketPayload {
    public static final Type<OpenCorpsePacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "open_corpse"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCorpsePacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, packet) -> buf.writeVarInt(packet.entityId),
            buf -> new OpenCorpsePacket(buf.readVarInt())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
