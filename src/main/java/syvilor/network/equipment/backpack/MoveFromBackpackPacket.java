/*
 * Carries a request to move an item out of the backpack. It names a source cell (rigX, rigY), a
 * destination cell (stashX, stashY) and the wanted rotation. The codec sends four ints and then a
 * boolean in declaration order. The buffer carries no field tags, so the decoder must read the
 * values in exactly that sequence.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveFromBackpackPacket(
        int rigX, int rigY,
        int stashX, int stashY,
        boolean rotated
) implements CustomPacketPayload {

    /**
     * The payload is registered under this id in the syvilor namespace, and the id must differ
     * from those of the other move packets.
     */
    public static final Type<MoveFromBackpackPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_backpack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveFromBackpackPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeInt(pkt.rigX);
                        buf.writeInt(pkt.rigY);
                        buf.writeInt(pkt.stashX);
                        buf.writeInt(pkt.stashY);
                        // The boolean is written last, so it is also the last value the decoder
                        // reads.
                        buf.writeBoolean(pkt.rotated);
                    },
                    buf -> new MoveFromBackpackPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
