/*
 * Network payload for a floating damage number. It carries a world position, a damage amount, a
 * body-part byte and an ammo key string, which matching hand-written encode and decode methods
 * write and read.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payload telling the client to show a floating damage number at the given position.
 */
public record DamageNumberPayload(
        double x, double y, double z,
        float damage,
        byte bodyPart,
        String ammoKey
) implements CustomPacketPayload {

    public static final Type<DamageNumberPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "damage_number"));

    public static final StreamCodec<FriendlyByteBuf, DamageNumberPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf)
    );

    /**
     * The layout is three doubles, one float, one byte, then a VarInt length-prefixed UTF-8
     * string. writeUtf uses the default maximum length, so a longer ammoKey fails to encode.
     */
    private static void encode(FriendlyByteBuf buf, DamageNumberPayload p) {
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
        buf.writeFloat(p.damage);
        buf.writeByte(p.bodyPart);
        buf.writeUtf(p.ammoKey);
    }

    /**
     * The position is read as x, y, z before damage, matching the encode order, because argument
     * expressions are evaluated left to right.
     */
    private static DamageNumberPayload decode(FriendlyByteBuf buf) {
        return new DamageNumberPayload(
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(),
                buf.readByte(),
                buf.readUtf()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
