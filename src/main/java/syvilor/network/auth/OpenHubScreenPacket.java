/*
 * Empty payload under syvilor:open_hub_screen; CreateCharacterPacketHandler sends it after a
 * successful creation and when an already-created character asks again.
 */
package syvilor.network.auth;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenHubScreenPacket() implements CustomPacketPayload {
	public static final Type<OpenHubScreenPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "open_hub_screen"));

	/**
	 * No bytes are written; every decode returns the same instance.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenHubScreenPacket> STREAM_CODEC =
			StreamCodec.unit(new OpenHubScreenPacket());

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
