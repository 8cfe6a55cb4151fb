/*
 * Empty payload under syvilor:open_register_screen whose arrival is the whole message.
 */
package syvilor.network.auth;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenRegisterScreenPacket() implements CustomPacketPayload {
	public static final Type<OpenRegisterScreenPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "open_register_screen"));

	/**
	 * unit writes nothing and decodes to this single shared instance, so adding a field means
	 * replacing this codec.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenRegisterScreenPacket> STREAM_CODEC =
			StreamCodec.unit(new OpenRegisterScreenPacket());

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
