/*
 * Asks the server to hand back items returned from offers. It covers every entry when all is set,
 * or a single entry chosen by its UUID.
 */
package syvilor.network.flea;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClaimReturnedItemPacket(boolean all, UUID entryId) implements CustomPacketPayload {
	public static final Type<ClaimReturnedItemPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "claim_returned_item"));
	public static final StreamCodec<FriendlyByteBuf, ClaimReturnedItemPacket> STREAM_CODEC = StreamCodec.of(ClaimReturnedItemPacket::encode, ClaimReturnedItemPacket::decode);

	private static void encode(FriendlyByteBuf buf, ClaimReturnedItemPacket packet) {
		buf.writeBoolean(packet.all);
		// A presence flag goes first because entryId may be null, which writeUUID cannot encode.
		// Decode reads the flag and yields a null id when it is false.
		buf.writeBoolean(packet.entryId != null);
		if (packet.entryId != null) buf.writeUUID(packet.entryId);
	}

	private static ClaimReturnedItemPacket decode(FriendlyByteBuf buf) {
		boolean all = buf.readBoolean();
		UUID id = buf.readBoolean() ? buf.readUUID() : null;
		return new ClaimReturnedItemPacket(all, id);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
