/*
 * Carries a request to move an item from grid cell (oldX, oldY) to (newX, newY), with a rotation
 * flag. Private encode and decode helpers back STREAM_CODEC, and type() returns the fixed TYPE id
 * so the payload can be matched to its handler.
 */
package syvilor.network.grid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveItemPacket(int oldX, int oldY, int newX, int newY, boolean rotated) implements CustomPacketPayload {

    /**
     * The id "syvilor:move_item" is what sets this payload apart from the others on the custom
     * payload channel.
     */
    public static final CustomPacketPayload.Type<MoveItemPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_item")
    );

    public static final StreamCodec<FriendlyByteBuf, MoveItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            (buf) -> decode(buf)
    );

    /**
     * Writes four 4-byte ints and then a 1-byte boolean, so each packet is 17 bytes; decode must
     * read them back in exactly this order.
     */
    private static void encode(FriendlyByteBuf buf, MoveItemPacket packet) {
        buf.writeInt(packet.oldX);
        buf.writeInt(packet.oldY);
        buf.writeInt(packet.newX);
        buf.writeInt(packet.newY);
        buf.writeBoolean(packet.rotated);
    }

    private static MoveItemPacket decode(FriendlyByteBuf buf) {
        return new MoveItemPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
