/*
 * A server-to-client message with the world coordinates where the client should paint a blood
 * decal.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent to a player so their client can paint a blood decal at the given world position.
 */
public record BloodDecalPayload(double x, double y, double z) implements CustomPacketPayload {

    public static final Type<BloodDecalPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "blood_decal"));

    public static final StreamCodec<FriendlyByteBuf, BloodDecalPayload> STREAM_CODEC =
            StreamCodec.of(BloodDecalPayload::encode, BloodDecalPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Each coordinate is a raw 8-byte double, so the body is always 24 bytes. It is written in x,
     * y, z order, and the reader below relies on that same order.
     */
    private static void encode(FriendlyByteBuf buf, BloodDecalPayload p) {
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
    }

    /**
     * Reads the three doubles in the order they were written, so x, y and z land in the right
     * fields.
     */
    private static BloodDecalPayload decode(FriendlyByteBuf buf) {
        return new BloodDecalPayload(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }
}
