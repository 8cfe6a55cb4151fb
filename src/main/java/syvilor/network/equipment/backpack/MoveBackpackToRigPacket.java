/*
 * Carries a request to move the item at (backpackX, backpackY) of the equipped backpack to (rigX,
 * rigY) of the equipped tactical rig, with the orientation the client wants. The handler reads
 * rigX == -1 and rigY == -1 as a request for auto-placement, and ignores rotated in that case. The
 * codec writes four ints and then a boolean, and it reads them back in that same order.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveBackpackToRigPacket(
        int backpackX, int backpackY,
        int rigX, int rigY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveBackpackToRigPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_rig"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveBackpackToRigPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeInt(pkt.backpackX);
                        buf.writeInt(pkt.backpackY);
                        buf.writeInt(pkt.rigX);
                        buf.writeInt(pkt.rigY);
                        buf.writeBoolean(pkt.rotated);
                    },
                    buf -> new MoveBackpackToRigPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
