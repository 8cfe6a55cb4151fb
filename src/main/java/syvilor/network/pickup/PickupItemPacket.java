/*
 * Asks the server to pick up the dropped item entity with the given ID. The ID travels as a fixed
 * four-byte int rather than a VarInt. The server handler looks the entity up in the sender's level
 * before checking reach.
 */
package syvilor.network.pickup;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PickupItemPacket(int entityId) implements CustomPacketPayload {

    public static final Type<PickupItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "pickup_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PickupItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeInt(pkt.entityId()),
            buf -> new PickupItemPacket(buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
