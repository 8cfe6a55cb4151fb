/*
 * Requests moving a pocket item to stash grid cell (stashX, stashY); rotated gives the orientation
 * the client wants the item placed in.
 */
package syvilor.network.equipment.pocket;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveFromPocketPacket(
    int pocketSlot,
    int stashX,
    int stashY,
    boolean rotated
) implements CustomPacketPayload {
    public static final Type<MoveFromPocketPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_pocket")
    );

    /**
     * Writes three ints and then a boolean, and the decoder passes them positionally to the record
     * constructor. The write order, the read order and the record components must all agree.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveFromPocketPacket> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> {
            buffer.writeInt(packet.pocketSlot());
            buffer.writeInt(packet.stashX());
            buffer.writeInt(packet.stashY());
            buffer.writeBoolean(packet.rotated());
        },
        buffer -> new MoveFromPocketPacket(
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readBoolean()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
