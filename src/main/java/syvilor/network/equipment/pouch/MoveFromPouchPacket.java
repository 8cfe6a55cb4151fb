/*
 * Carries a request to move the item at a cell of the equipped pouch into the player's stash grid
 * at a given cell. The rotated flag gives the orientation wanted there. Unlike the pouch-bound
 * requests, no -1 auto-place case is handled for this one.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveFromPouchPacket(
        int pouchX,
        int pouchY,
        int stashX,
        int stashY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveFromPouchPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_pouch"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveFromPouchPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // Pouch coordinates come before stash coordinates, both in the stream and
                        // in the constructor, and the boolean comes last.
                        buf.writeInt(packet.pouchX());
                        buf.writeInt(packet.pouchY());
                        buf.writeInt(packet.stashX());
                        buf.writeInt(packet.stashY());
                        buf.writeBoolean(packet.rotated());
                    },
                    buf -> new MoveFromPouchPacket(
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
