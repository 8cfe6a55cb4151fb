/*
 * Carries a request to move an item within the equipped pouch from one cell to another. The from
 * cell selects the item, and the to cell is its new grid position or a rub merge target. The
 * rotated flag gives the orientation the item should end up in.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveInsidePouchPacket(
        int fromX,
        int fromY,
        int toX,
        int toY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveInsidePouchPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_pouch"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveInsidePouchPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // The from coordinates are encoded before the to coordinates, then the
                        // flag, and the decoder's argument order follows the record's component
                        // order.
                        buf.writeInt(packet.fromX());
                        buf.writeInt(packet.fromY());
                        buf.writeInt(packet.toX());
                        buf.writeInt(packet.toY());
                        buf.writeBoolean(packet.rotated());
                    },
                    buf -> new MoveInsidePouchPacket(
                            buf.readInt(), buf.readInt(),
                            buf.readInt(), buf.readInt(),
                            buf.readBoolean()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
