/*
 * Tells the server to pay out the sender's pending sale balance. It has no fields, so the type id
 * alone tells it apart.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClaimFleaBalancePacket() implements CustomPacketPayload {
	public static final Type<ClaimFleaBalancePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "claim_flea_balance"));
	public static final StreamCodec<FriendlyByteBuf, ClaimFleaBalancePacket> STREAM_CODEC = StreamCodec.of(ClaimFleaBalancePacket::encode, ClaimFleaBalancePacket::decode);

	/**
	 * Nothing is written, so the payload body is empty and decode just builds a fresh instance.
	 */
	private static void encode(FriendlyByteBuf buf, ClaimFleaBalancePacket packet) {
	}

	private static ClaimFleaBalancePacket decode(FriendlyByteBuf buf) {
		return new ClaimFleaBalancePacket();
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
