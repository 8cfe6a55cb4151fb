/*
 * Client-to-server payload naming a pocket slot, a cell in the equipped pouch grid and the wanted
 * rotation. A pouchX and pouchY of -1 ask the handler to auto-place the item.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Moves an item from a pocket slot into the player's equipped pouch grid. */
public record MovePocketToPouchPacket(int pocketSlot, int pouchX, int pouchY, boolean rotated) implements CustomPacketPayload {

    public static final Type<MovePocketToPouchPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_pouch"));

    /**
     * Writes three 4-byte ints and then one boolean byte, 13 bytes in all. The decoder reads them
     * back in the same order, so the writer and reader lambdas must change together or the fields
     * shift.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePocketToPouchPacket> STREAM_CODEC = StreamCodec.of((buf, m) -> {
        buf.writeInt(m.pocketSlot);
        buf.writeInt(m.pouchX);
        buf.writeInt(m.pouchY);
        buf.writeBoolean(m.rotated);
    }, buf -> new MovePocketToPouchPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
