/*
 * Carries a request to move a stash item into the equipped backpack: the stash cell holding it,
 * the target backpack cell and the wanted rotation. The handler reads a target of -1, -1 as a
 * quick move.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: move item from stash grid into the equipped backpack's grid. */
public record MoveToBackpackPacket(int stashX, int stashY, int backpackX, int backpackY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * Payload id syvilor:move_to_backpack, which client and server must share.
     */
    public static final Type<MoveToBackpackPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_backpack"));

    /**
     * Encodes the stash coordinates, then the backpack coordinates, then the flag; decoding reads
     * them back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveToBackpackPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.stashX()); buf.writeInt(pkt.stashY());
                buf.writeInt(pkt.backpackX()); buf.writeInt(pkt.backpackY());
                buf.writeBoolean(pkt.rotated());
            },
            buf -> new MoveToBackpackPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    /**
     * Returns TYPE so the network layer routes this payload to its handler.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
