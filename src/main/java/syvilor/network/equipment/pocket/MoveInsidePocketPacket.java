/*
 * Asks the server to move a pocket item from oldSlot to newSlot. The handler merges or swaps it
 * when newSlot is occupied.
 */
package syvilor.network.equipment.pocket;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveInsidePocketPacket(
    int oldSlot,
    int newSlot
) implements CustomPacketPayload {
    public static final Type<MoveInsidePocketPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_pocket")
    );

    /**
     * Both indices are ints in the order oldSlot, newSlot. Reordering either side would swap
     * source and destination.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveInsidePocketPacket> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> {
            buffer.writeInt(packet.oldSlot());
            buffer.writeInt(packet.newSlot());
        },
        buffer -> new MoveInsidePocketPacket(
            buffer.readInt(),
            buffer.readInt()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
