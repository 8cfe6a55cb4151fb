/*
 * Carries a single password string in the syvilor:login payload, written with writeUtf and read
 * back with readUtf.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LoginPacket(String password) implements CustomPacketPayload {
	public static final Type<LoginPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "login"));

	/**
	 * The codec only needs a plain FriendlyByteBuf, since no registry data is involved.
	 */
	public static final StreamCodec<FriendlyByteBuf, LoginPacket> STREAM_CODEC =
			StreamCodec.of(
					(buf, pkt) -> buf.writeUtf(pkt.password),
					buf -> new LoginPacket(buf.readUtf())
			);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
