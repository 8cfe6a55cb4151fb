/*
 * Empty payload under syvilor:open_faction_screen; CreateCharacterPacketHandler sends it to the
 * player whenever character creation throws, so the type id alone tells the receiver what to do.
 */
package syvilor.network.auth;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenFactionScreenPacket() implements CustomPacketPayload {
	public static final Type<OpenFactionScreenPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "open_faction_screen"));

	/**
	 * unit encodes nothing, and decoding always yields this one instance.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenFactionScreenPacket> STREAM_CODEC =
			StreamCodec.unit(new OpenFactionScreenPacket());

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
