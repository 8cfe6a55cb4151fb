/*
 * Wraps one player name for an add-friend request. STREAM_CODEC is a one-field composite that
 * writes the name as UTF-8 text and rebuilds the record through its constructor.
 */
package syvilor.network.friends;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AddFriendPacket(String playerName) implements CustomPacketPayload {
	public static final Type<AddFriendPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("syvilor", "add_friend")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, AddFriendPacket> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.STRING_UTF8, AddFriendPacket::playerName,
			AddFriendPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
