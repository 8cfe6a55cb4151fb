/*
 * Carries a request to move a pocket item into the equipped backpack: the pocket slot index, the
 * target backpack cell and the wanted rotation. The handler treats a target of -1, -1 as a request
 * to pick the cell itself.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: move an item from a pocket into the equipped backpack's grid. */
public record MovePocketToBackpackPacket(int pocketSlot, int backpackX, int backpackY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * Payload id syvilor:move_pocket_to_backpack, which client and server must share.
     */
    public static final Type<MovePocketToBackpackPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_backpack"));

    /**
     * Writes three ints and then the boolean, in the same order the decoder reads them back.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePocketToBackpackPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.pocketSlot()); buf.writeInt(pkt.backpackX());
                buf.writeInt(pkt.backpackY()); buf.writeBoolean(pkt.rotated());
            },
            buf -> new MovePocketToBackpackPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
