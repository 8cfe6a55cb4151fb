/*
 * Client-to-server payload naming a pouch grid cell and the pocket slot number its item should
 * move to.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Moves an item from the pouch grid into a pocket slot. */
public record MovePouchToPocketPacket(int pouchX, int pouchY, int pocketSlot) implements CustomPacketPayload {

    public static final Type<MovePouchToPocketPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_pocket"));

    /**
     * Three 4-byte ints make 12 bytes. The decoder reads pouchX, pouchY and pocketSlot in the
     * order they were written, so both sides must keep that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePouchToPocketPacket> STREAM_CODEC = StreamCodec.of((buf, m) -> {
        buf.writeInt(m.pouchX);
        buf.writeInt(m.pouchY);
        buf.writeInt(m.pocketSlot);
    }, buf -> new MovePouchToPocketPacket(buf.readInt(), buf.readInt(), buf.readInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
