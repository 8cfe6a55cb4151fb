/*
 * Carries a purchase request from client to server: an offer's UUID plus how many units to buy.
 * The type id lets the payload be matched and the codec decodes it.
 */
package syvilor.network.flea;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuyFleaOfferPacket(UUID offerId, int quantity) implements CustomPacketPayload {
	public static final Type<BuyFleaOfferPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "buy_flea_offer"));
	public static final StreamCodec<FriendlyByteBuf, BuyFleaOfferPacket> STREAM_CODEC = StreamCodec.of(BuyFleaOfferPacket::encode, BuyFleaOfferPacket::decode);

	/**
	 * Writes the UUID as 16 bytes, then the quantity as a VarInt. Decode must read them back in
	 * this same order.
	 */
	private static void encode(FriendlyByteBuf buf, BuyFleaOfferPacket packet) {
		buf.writeUUID(packet.offerId);
		buf.writeVarInt(packet.quantity);
	}

	private static BuyFleaOfferPacket decode(FriendlyByteBuf buf) {
		return new BuyFleaOfferPacket(buf.readUUID(), buf.readVarInt());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
