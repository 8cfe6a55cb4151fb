package syvilor.network.raid;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: requests that the player's body parts be reset
 * after respawning, if the server marked a reset as pending.
 */
public record ResetBodyPartsPayload() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ResetBodyPartsPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "reset_body_parts"));

    /**
     * Carries no fields. The server decides whether to act from its own pending-reset flag, not
     * from anything in the payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResetBodyPartsPayload> STREAM_CODEC =
            StreamCodec.unit(new ResetBodyPartsPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
