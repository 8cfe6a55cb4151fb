/*
 * Success flag plus message under syvilor:register_result, laid out the same as LoginResultPacket
 * so both results decode alike.
 */
package syvilor.network.auth;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RegisterResultPacket(boolean success, String message) implements CustomPacketPayload {
	public static final Type<RegisterResultPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "register_result"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RegisterResultPacket> STREAM_CODEC =
			StreamCodec.of(
					(buf, pkt) -> {
						buf.writeBoolean(pkt.success);
						buf.writeUtf(pkt.message);
					},
					buf -> new RegisterResultPacket(buf.readBoolean(), buf.readUtf())
			);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
