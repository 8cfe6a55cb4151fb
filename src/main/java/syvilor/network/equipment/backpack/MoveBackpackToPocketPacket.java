/*
 * Carries a request to move the item at cell (backpackX, backpackY) of the equipped backpack into
 * the pocket at index pocketSlot. Encoding writes three ints in field order, and decoding passes
 * them to the constructor in that same order.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveBackpackToPocketPacket(int backpackX, int backpackY, int pocketSlot) implements CustomPacketPayload {

    public static final Type<MoveBackpackToPocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_pocket"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveBackpackToPocketPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeInt(pkt.backpackX);
                        buf.writeInt(pkt.backpackY);
                        buf.writeInt(pkt.pocketSlot);
                    },
                    buf -> new MoveBackpackToPocketPacket(buf.readInt(), buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
