/*
 * Carries a sale notice to a client as three fields. The flea_sold type id identifies it, and the
 * codec turns it into bytes.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Notificação de venda no Flea Market: nome do item, quantidade e total.
 */
public record FleaSoldPacket(String itemName, int quantity, long total) implements CustomPacketPayload {
	public static final Type<FleaSoldPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "flea_sold"));
	public static final StreamCodec<FriendlyByteBuf, FleaSoldPacket> STREAM_CODEC = StreamCodec.of(FleaSoldPacket::encode, FleaSoldPacket::decode);

	private static void encode(FriendlyByteBuf buf, FleaSoldPacket packet) {
		buf.writeUtf(packet.itemName, 128);
		buf.writeVarInt(packet.quantity);
		// The total uses VarLong, so small amounts take few bytes while the full long range still
		// fits. Decode must read the three fields in this order, with the same 128-character name
		// cap.
		buf.writeVarLong(packet.total);
	}

	private static FleaSoldPacket decode(FriendlyByteBuf buf) {
		return new FleaSoldPacket(buf.readUtf(128), buf.readVarInt(), buf.readVarLong());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
