/*
 * Carries one flag, showRegisterButton, in the syvilor:open_login_screen payload.
 */
package syvilor.network.auth;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenLoginScreenPacket(boolean showRegisterButton) implements CustomPacketPayload {
	public static final Type<OpenLoginScreenPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "open_login_screen"));

	/**
	 * composite pairs the BOOL codec with the record accessor for encoding and the canonical
	 * constructor for decoding, so the payload body is exactly one byte.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenLoginScreenPacket> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.BOOL, OpenLoginScreenPacket::showRegisterButton,
					OpenLoginScreenPacket::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
