package syvilor.network.melee;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C→S: a melee swing with the scabbard weapon. Carries whether it is the heavy
 * (stab) or light (chop) attack, plus the blade tip position and swing
 * direction, so the server runs the hit detection from the same start point
 * and direction the client saw.
 *
 * The server checks that the tip position is within 2 blocks of the player's
 * actual eye position and that the direction is roughly unit length; if not,
 * it falls back to its own eye position and look angle.
 */
public record MeleeAttackPacket(
	boolean heavy,
	double tipX, double tipY, double tipZ,
	double dirX, double dirY, double dirZ
) implements CustomPacketPayload {
	/**
	 * This id must be registered the same way on client and server, or the payload is not
	 * recognised.
	 */
	public static final Type<MeleeAttackPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("syvilor", "melee_attack")
	);

	public static final StreamCodec<FriendlyByteBuf, MeleeAttackPacket> STREAM_CODEC =
		StreamCodec.of(MeleeAttackPacket::encode, MeleeAttackPacket::decode);

	/**
	 * Field order is the wire format: one boolean then six doubles, 49 bytes in all. Decode must
	 * read in exactly this order.
	 */
	private static void encode(FriendlyByteBuf buf, MeleeAttackPacket p) {
		buf.writeBoolean(p.heavy);
		buf.writeDouble(p.tipX);
		buf.writeDouble(p.tipY);
		buf.writeDouble(p.tipZ);
		buf.writeDouble(p.dirX);
		buf.writeDouble(p.dirY);
		buf.writeDouble(p.dirZ);
	}

	/**
	 * Values are read unchecked; the handler range-checks the tip and direction.
	 */
	private static MeleeAttackPacket decode(FriendlyByteBuf buf) {
		return new MeleeAttackPacket(
			buf.readBoolean(),
			buf.readDouble(), buf.readDouble(), buf.readDouble(),
			buf.readDouble(), buf.readDouble(), buf.readDouble()
		);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
