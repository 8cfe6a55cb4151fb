/*
 * Pairs a success flag with a message string under syvilor:login_result, using a registry-aware
 * buffer although neither field needs registries.
 */
package syvilor.network.auth;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LoginResultPacket(boolean success, String message) implements CustomPacketPayload {
	public static final Type<LoginResultPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "login_result"));

	public static final StreamCodec<RegistryFriendlyByteBuf, LoginResultPacket> STREAM_CODEC =
			StreamCodec.of(
					(buf, pkt) -> {
						buf.writeBoolean(pkt.success);
						buf.writeUtf(pkt.message);
					},
					buf -> new LoginResultPacket(buf.readBoolean(), buf.readUtf())
			);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
