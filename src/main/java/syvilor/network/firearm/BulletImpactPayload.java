/*
 * Network payload describing a bullet impact: a world position as doubles, a surface normal as
 * floats, and a one-byte hit type compared against the HIT_ constants. The hand-written encode and
 * decode define a fixed layout of three doubles, three floats and one byte, 37 bytes in all.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BulletImpactPayload(
        double x, double y, double z,
        float normalX, float normalY, float normalZ,
        byte hitType 
) implements CustomPacketPayload {

    /**
     * These are the codes placed in hitType. decode copies the byte as is, without checking it
     * against these values.
     */
    public static final byte HIT_BLOCK = 0;
    public static final byte HIT_FLESH = 1;
    public static final byte HIT_METAL = 2;

    public static final Type<BulletImpactPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "bullet_impact"));

    public static final StreamCodec<FriendlyByteBuf, BulletImpactPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    /**
     * The field order here must match decode exactly, since the buffer carries no names or tags.
     * Reordering either side shifts every later value.
     */
    private static void encode(FriendlyByteBuf buf, BulletImpactPayload p) {
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
        buf.writeFloat(p.normalX);
        buf.writeFloat(p.normalY);
        buf.writeFloat(p.normalZ);
        buf.writeByte(p.hitType);
    }

    /**
     * Java evaluates constructor arguments left to right, so these reads consume the buffer in the
     * same order encode wrote it.
     */
    private static BulletImpactPayload decode(FriendlyByteBuf buf) {
        return new BulletImpactPayload(
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readByte()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
