/*
 * Carries a single block position to the server as a request to toggle the door there. The codec
 * writes and reads nothing but that BlockPos.
 */
package syvilor.network.door;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleDoorPacket(BlockPos pos) implements CustomPacketPayload {

    /**
     * The syvilor:toggle_door id must match the one this payload is registered under.
     */
    public static final Type<ToggleDoorPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "toggle_door"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleDoorPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBlockPos(p.pos()),
                    (buf)    -> new ToggleDoorPacket(buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
