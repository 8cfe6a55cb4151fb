/*
 * Carries only the UUID of the offer to withdraw. The type id registers the payload, and the codec
 * turns it into and out of bytes.
 */
package syvilor.network.flea;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CancelFleaOfferPacket(UUID offerId) implements CustomPacketPayload {
	public static final Type<CancelFleaOfferPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_flea_offer"));
	public static final StreamCodec<FriendlyByteBuf, CancelFleaOfferPacket> STREAM_CODEC = StreamCodec.of(CancelFleaOfferPacket::encode, CancelFleaOfferPacket::decode);

	/**
	 * The UUID is the whole body, a fixed 16 bytes, which decode reads back with no framing.
	 */
	private static void encode(FriendlyByteBuf buf, CancelFleaOfferPacket packet) {
		buf.writeUUID(packet.offerId);
	}

	private static CancelFleaOfferPacket decode(FriendlyByteBuf buf) {
		return new CancelFleaOfferPacket(buf.readUUID());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
