/*
 * Sends the data needed to list a new offer: the stash slot that holds the item, how many units,
 * the price per unit and how long the offer runs, in hours.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateFleaOfferPacket(int stashX, int stashY, int quantity, long pricePerUnit, int durationHours) implements CustomPacketPayload {
	public static final Type<CreateFleaOfferPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "create_flea_offer"));
	public static final StreamCodec<FriendlyByteBuf, CreateFleaOfferPacket> STREAM_CODEC = StreamCodec.of(CreateFleaOfferPacket::encode, CreateFleaOfferPacket::decode);

	private static void encode(FriendlyByteBuf buf, CreateFleaOfferPacket packet) {
		buf.writeVarInt(packet.stashX);
		buf.writeVarInt(packet.stashY);
		buf.writeVarInt(packet.quantity);
		// Counts and coordinates use VarInt, but the price goes out as a fixed eight-byte long.
		// Decode reads the five fields back in this exact order.
		buf.writeLong(packet.pricePerUnit);
		buf.writeVarInt(packet.durationHours);
	}

	private static CreateFleaOfferPacket decode(FriendlyByteBuf buf) {
		return new CreateFleaOfferPacket(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readLong(), buf.readVarInt());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
