/*
 * Requests moving the stash item found at cell (stashX, stashY) into a pocket slot.
 */
package syvilor.network.equipment.pocket;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveToPocketPacket(
    int stashX,
    int stashY,
    int pocketSlot
) implements CustomPacketPayload {
    public static final Type<MoveToPocketPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_pocket")
    );

    /**
     * Three ints in a fixed order: stash x, stash y, pocket index. The decoder passes them
     * positionally to the record constructor, so this order must match the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveToPocketPacket> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> {
            buffer.writeInt(packet.stashX());
            buffer.writeInt(packet.stashY());
            buffer.writeInt(packet.pocketSlot());
        },
        buffer -> new MoveToPocketPacket(
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
