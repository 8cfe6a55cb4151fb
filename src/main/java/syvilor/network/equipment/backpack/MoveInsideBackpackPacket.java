/*
 * Carries a move within the equipped backpack's grid from client to server: the source cell, the
 * destination cell, and whether the item should end up rotated.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: move item within the equipped backpack's grid. */
public record MoveInsideBackpackPacket(int fromX, int fromY, int toX, int toY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * Identifies this payload as syvilor:move_inside_backpack. The client and the server
     * must use the same id.
     */
    public static final Type<MoveInsideBackpackPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_backpack"));

    /**
     * Writes the four coordinates as ints and then the rotation flag. The decoder reads them in
     * exactly this order, so changing the order on one side only would swap fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveInsideBackpackPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.fromX()); buf.writeInt(pkt.fromY());
                buf.writeInt(pkt.toX()); buf.writeInt(pkt.toY());
                buf.writeBoolean(pkt.rotated());
            },
            buf -> new MoveInsideBackpackPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    /**
     * Returns the shared TYPE so the network layer can route this payload to its registered
     * handler.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
