/*
 * Carries a password string in the syvilor:register payload, with the same wire layout as
 * LoginPacket but under a different type id.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RegisterPacket(String password) implements CustomPacketPayload {
	public static final Type<RegisterPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "register"));

	/**
	 * writeUtf and readUtf use their default 32767-character limit.
	 */
	public static final StreamCodec<FriendlyByteBuf, RegisterPacket> STREAM_CODEC =
			StreamCodec.of(
					(buf, pkt) -> buf.writeUtf(pkt.password),
					buf -> new RegisterPacket(buf.readUtf())
			);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
