/*
 * Client-to-server payload naming a source cell in the pouch grid, a target cell in the backpack
 * grid and the wanted rotation. A backpackX and backpackY of -1 ask for auto-placement.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Moves an item from the pouch grid into the backpack grid. */
public record MovePouchToBackpackPacket(int pouchX, int pouchY, int backpackX, int backpackY, boolean rotated) implements CustomPacketPayload {

    public static final Type<MovePouchToBackpackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_backpack"));

    /**
     * Writes four 4-byte ints and then one boolean byte, 17 bytes in all. The reader consumes them
     * in the same order, so both lambdas must keep that field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePouchToBackpackPacket> STREAM_CODEC = StreamCodec.of((buf, m) -> {
        buf.writeInt(m.pouchX);
        buf.writeInt(m.pouchY);
        buf.writeInt(m.backpackX);
        buf.writeInt(m.backpackY);
        buf.writeBoolean(m.rotated);
    }, buf -> new MovePouchToBackpackPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
