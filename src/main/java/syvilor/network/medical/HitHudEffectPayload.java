/*
 * A server-to-client message carrying one float that sets how strong the HUD hit effect appears.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent to a player so their client can show a hit effect on the HUD with the given intensity.
 */
public record HitHudEffectPayload(float intensity) implements CustomPacketPayload {

    public static final Type<HitHudEffectPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "hit_hud_effect"));

    public static final StreamCodec<FriendlyByteBuf, HitHudEffectPayload> STREAM_CODEC =
            StreamCodec.of(HitHudEffectPayload::encode, HitHudEffectPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The intensity is sent as a raw 4-byte float. It is not clamped or checked here, so the
     * client sees whatever value the sender chose.
     */
    private static void encode(FriendlyByteBuf buf, HitHudEffectPayload payload) {
        buf.writeFloat(payload.intensity);
    }

    /**
     * Reads back the single float written by encode.
     */
    private static HitHudEffectPayload decode(FriendlyByteBuf buf) {
        return new HitHudEffectPayload(buf.readFloat());
    }
}
