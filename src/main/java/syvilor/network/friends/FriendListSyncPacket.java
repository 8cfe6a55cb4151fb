/*
 * Carries three UUID lists (friends, incoming requests and outgoing requests) as one payload.
 * encode and decode handle the lists in that fixed order through a shared pair of helpers, each
 * list written as a var-int count followed by that many UUIDs. Because all three lists have the
 * same shape, changing the order on one side only would put entries into the wrong list without
 * any read error.
 */
package syvilor.network.friends;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FriendListSyncPacket(
		List<UUID> friends,
		List<UUID> incomingRequests,
		List<UUID> outgoingRequests
) implements CustomPacketPayload {
	public static final Type<FriendListSyncPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "friend_list_sync"));

	public static final StreamCodec<RegistryFriendlyByteBuf, FriendListSyncPacket> STREAM_CODEC = StreamCodec.of(
			FriendListSyncPacket::encode,
			FriendListSyncPacket::decode
	);

	private static void encode(RegistryFriendlyByteBuf buf, FriendListSyncPacket packet) {
		writeUuidList(buf, packet.friends());
		writeUuidList(buf, packet.incomingRequests());
		writeUuidList(buf, packet.outgoingRequests());
	}

	private static FriendListSyncPacket decode(RegistryFriendlyByteBuf buf) {
		List<UUID> friends = readUuidList(buf);
		List<UUID> incoming = readUuidList(buf);
		List<UUID> outgoing = readUuidList(buf);
		return new FriendListSyncPacket(friends, incoming, outgoing);
	}

	private static void writeUuidList(RegistryFriendlyByteBuf buf, List<UUID> uuids) {
		// Each UUID takes 16 bytes, so a list of three costs a one-byte count plus 48 bytes; an
		// empty list writes only the zero count.
		buf.writeVarInt(uuids.size());
		for (UUID uuid : uuids) {
			buf.writeUUID(uuid);
		}
	}

	private static List<UUID> readUuidList(RegistryFriendlyByteBuf buf) {
		int size = buf.readVarInt();
		List<UUID> result = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			result.add(buf.readUUID());
		}
		return result;
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
