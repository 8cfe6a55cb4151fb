/*
 * Carries a request to move the item at a backpack grid cell into the equipped pouch. The item
 * goes either to a given pouch cell or, when both pouch coordinates are -1, to wherever the
 * handler's auto-placement finds room. The rotated flag is the orientation wanted in the pouch.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveBackpackToPouchPacket(
        int backpackX,
        int backpackY,
        int pouchX,
        int pouchY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveBackpackToPouchPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_pouch"));

    /**
     * Four ints are written, then one boolean, and the decoder reads them back in that order into
     * the constructor, so a change to either side must be mirrored on the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveBackpackToPouchPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeInt(packet.backpackX());
                        buf.writeInt(packet.backpackY());
                        buf.writeInt(packet.pouchX());
                        buf.writeInt(packet.pouchY());
                        buf.writeBoolean(packet.rotated());
                    },
                    buf -> new MoveBackpackToPouchPacket(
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
