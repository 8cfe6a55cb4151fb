/*
 * Sends the local player's lean state to the server as a single LeanState value.
 */
package syvilor.network.lean;

import syvilor.lean.LeanState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server. Carries the local player's lean state.
 */
public record SetLeanPacket(LeanState lean) implements CustomPacketPayload {

    public static final Type<SetLeanPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "set_lean"));

    /**
     * writeEnum sends the constant's ordinal as a VarInt and readEnum maps it back, so client and
     * server need LeanState constants declared in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetLeanPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeEnum(p.lean()),
                    buf -> new SetLeanPacket(buf.readEnum(LeanState.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
