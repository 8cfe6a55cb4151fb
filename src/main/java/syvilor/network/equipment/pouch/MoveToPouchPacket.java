package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-to-server — move a stash item into the pouch's grid either at an
 * exact target position or, when {@code (pouchX, pouchY) == (-1, -1)}, at a
 * free spot found by auto-placement.
 *
 * <p>Wire format: source coords + pouch coords + rotation flag.  The server
 * re-resolves the stash entry from {@code (stashX, stashY)} so the wire never
 * has to carry an item id.</p>
 */
public record MoveToPouchPacket(int stashX, int stashY, int pouchX, int pouchY, boolean rotated) implements CustomPacketPayload {
    /**
     * The path is the payload's identity on the channel. Both sides must use the same string.
     */
    public static final Type<MoveToPouchPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_pouch"));

    /**
     * Fields go on the wire as stashX, stashY, pouchX, pouchY, rotated. The decoder must read them
     * in the same order, or the coordinates are scrambled.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveToPouchPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.stashX());
                buf.writeInt(pkt.stashY());
                buf.writeInt(pkt.pouchX());
                buf.writeInt(pkt.pouchY());
                buf.writeBoolean(pkt.rotated());
            },
            buf -> new MoveToPouchPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
