/*
 * Reports a shot from the client as nine doubles: the muzzle position, an aim triple and the look
 * direction. encode writes them in field order, muzzle then aim then look, each as x, y, z. decode
 * reads them back in exactly that order into the constructor, so the two methods must always be
 * changed together.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: player fired their weapon.
 * muzzle*: position of the gun's muzzle.
 * look*: player's look direction.
 */
public record ShootPacket(
        double muzzleX, double muzzleY, double muzzleZ,
        double aimX, double aimY, double aimZ,
        double lookX, double lookY, double lookZ) implements CustomPacketPayload {

    public static final Type<ShootPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "shoot"));

    public static final StreamCodec<FriendlyByteBuf, ShootPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    private static void encode(FriendlyByteBuf buf, ShootPacket p) {
        // Each double takes a fixed 8 bytes, so every ShootPacket is 72 bytes on the wire.
        buf.writeDouble(p.muzzleX); buf.writeDouble(p.muzzleY); buf.writeDouble(p.muzzleZ);
        buf.writeDouble(p.aimX);    buf.writeDouble(p.aimY);    buf.writeDouble(p.aimZ);
        buf.writeDouble(p.lookX);   buf.writeDouble(p.lookY);   buf.writeDouble(p.lookZ);
    }

    private static ShootPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the nine reads fill the record components in
        // declaration order.
        return new ShootPacket(
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
