/*
 * Tells the client whether a flea market action succeeded and gives it a message to show. The
 * handler sends one after each create, buy, cancel or claim.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FleaResultPacket(boolean success, String message) implements CustomPacketPayload {
	public static final Type<FleaResultPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "flea_result"));
	public static final StreamCodec<FriendlyByteBuf, FleaResultPacket> STREAM_CODEC = StreamCodec.of(FleaResultPacket::encode, FleaResultPacket::decode);

	private static void encode(FriendlyByteBuf buf, FleaResultPacket packet) {
		buf.writeBoolean(packet.success);
		// The message is capped at 128 characters on both sides; a longer string makes writeUtf
		// fail when encoding.
		buf.writeUtf(packet.message, 128);
	}

	private static FleaResultPacket decode(FriendlyByteBuf buf) {
		return new FleaResultPacket(buf.readBoolean(), buf.readUtf(128));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
