/*
 * Carries price statistics for one item, located by stash grid coordinates, together with a trader
 * price, a listing fee, whether the item is sellable and a reason text. It uses the plain
 * FriendlyByteBuf because no item stack is encoded. decode reads the ten fields in exactly the
 * order encode writes them.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncFleaPriceStatsPacket(
		int stashX,
		int stashY,
		long lowest,
		long average,
		long highest,
		int samples,
		long traderPrice,
		long listingFee,
		boolean sellable,
		String reason
) implements CustomPacketPayload {
	public static final Type<SyncFleaPriceStatsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_flea_price_stats"));
	public static final StreamCodec<FriendlyByteBuf, SyncFleaPriceStatsPacket> STREAM_CODEC = StreamCodec.of(
			SyncFleaPriceStatsPacket::encode,
			SyncFleaPriceStatsPacket::decode
	);

	private static void encode(FriendlyByteBuf buf, SyncFleaPriceStatsPacket packet) {
		// Coordinates and samples go as var-ints, which stay short for small non-negative values;
		// a negative value still round-trips but takes five bytes.
		buf.writeVarInt(packet.stashX());
		buf.writeVarInt(packet.stashY());
		buf.writeLong(packet.lowest());
		buf.writeLong(packet.average());
		buf.writeLong(packet.highest());
		buf.writeVarInt(packet.samples());
		buf.writeLong(packet.traderPrice());
		buf.writeLong(packet.listingFee());
		buf.writeBoolean(packet.sellable());
		// The reason is capped at 128 characters on both sides, so the write and read limits must
		// match.
		buf.writeUtf(packet.reason(), 128);
	}

	private static SyncFleaPriceStatsPacket decode(FriendlyByteBuf buf) {
		return new SyncFleaPriceStatsPacket(
				buf.readVarInt(),
				buf.readVarInt(),
				buf.readLong(),
				buf.readLong(),
				buf.readLong(),
				buf.readVarInt(),
				buf.readLong(),
				buf.readLong(),
				buf.readBoolean(),
				buf.readUtf(128)
		);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
