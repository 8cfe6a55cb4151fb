package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-to-server — move a pouch-held item into the rig's grid either at an
 * exact target position or, when {@code (rigX, rigY) == (-1, -1)},
 * auto-place at a free spot chosen from the rig's layout.
 *
 * <p>Both inventories are re-read from their backing ItemStacks on the server
 * and the same PlacedItem instance is removed from one and placed into the
 * other.</p>
 */
public record MovePouchToRigPacket(int pouchX, int pouchY, int rigX, int rigY, boolean rotated) implements CustomPacketPayload {
    /**
     * The path is the payload's identity on the channel. Client and server must use the same
     * string or the packet is not matched to its handler.
     */
    public static final Type<MovePouchToRigPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_rig"));

    /**
     * Fields go on the wire as pouchX, pouchY, rigX, rigY, rotated. The decoder reads them back in
     * that order, so changing one side alone scrambles the coordinates.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePouchToRigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.pouchX());
                buf.writeInt(pkt.pouchY());
                buf.writeInt(pkt.rigX());
                buf.writeInt(pkt.rigY());
                buf.writeBoolean(pkt.rotated());
            },
            buf -> new MovePouchToRigPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
