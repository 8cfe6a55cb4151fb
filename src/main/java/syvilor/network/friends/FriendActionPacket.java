/*
 * Pairs a friend-list action with the UUID of the player it targets. The composite codec writes
 * the action first, then the UUID, and rebuilds the record through its constructor.
 */
package syvilor.network.friends;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.codec.NeoForgeStreamCodecs;

public record FriendActionPacket(Action action, UUID targetUuid) implements CustomPacketPayload {
	public static final Type<FriendActionPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "friend_action"));

	public static final StreamCodec<RegistryFriendlyByteBuf, FriendActionPacket> STREAM_CODEC = StreamCodec.composite(
			NeoForgeStreamCodecs.enumCodec(Action.class), FriendActionPacket::action,
			UUIDUtil.STREAM_CODEC, FriendActionPacket::targetUuid,
			FriendActionPacket::new
	);

	/**
	 * enumCodec sends a constant by its ordinal, so both sides must share the same constant order.
	 * Inserting or reordering constants changes which action a received number means.
	 */
	public enum Action {
		SEND_REQUEST,
		ACCEPT_REQUEST,
		DECLINE_REQUEST,
		CANCEL_REQUEST,
		REMOVE_FRIEND
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
