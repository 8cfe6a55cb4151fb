/*
 * Carries one page of flea-market offer rows, the paging totals and a flag marking whether the
 * rows are the caller's own offers. encode writes the header fields, then a size-prefixed run of
 * FleaOfferView rows. decode reads them back in the same order and rebuilds each row through the
 * FleaOfferView constructor, whose argument order must match the write order.
 */
package syvilor.network.flea;

import syvilor.flea.FleaOfferStatus;
import syvilor.flea.FleaOfferView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record SyncFleaOffersPacket(
		boolean myOffers,
		List<FleaOfferView> rows,
		int page,
		int totalPages,
		int totalResults
) implements CustomPacketPayload {
	public static final Type<SyncFleaOffersPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_flea_offers"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SyncFleaOffersPacket> STREAM_CODEC = StreamCodec.of(
			SyncFleaOffersPacket::encode,
			SyncFleaOffersPacket::decode
	);

	/**
	 * The wire order differs from the record's component order: rows are the second component, but
	 * on the wire they follow page, totalPages and totalResults.
	 */
	private static void encode(RegistryFriendlyByteBuf buf, SyncFleaOffersPacket packet) {
		buf.writeBoolean(packet.myOffers());
		buf.writeVarInt(packet.page());
		buf.writeVarInt(packet.totalPages());
		buf.writeVarInt(packet.totalResults());
		buf.writeVarInt(packet.rows().size());
		for (FleaOfferView row : packet.rows()) {
			buf.writeUUID(row.offerId());
			ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, row.displayStack());
			buf.writeVarInt(row.quantity());
			// Both the unit price and the total are sent rather than derived on receipt, so decode
			// keeps whatever totalPrice the sender computed.
			buf.writeLong(row.pricePerUnit());
			buf.writeLong(row.totalPrice());
			buf.writeUtf(row.sellerName(), 32);
			buf.writeLong(row.remainingMillis());
			// Status travels as its constant name, capped at 16 characters, so renaming a
			// FleaOfferStatus constant changes both the bytes on the wire and the text byName
			// receives.
			buf.writeUtf(row.status().name(), 16);
			buf.writeBoolean(row.ownOffer());
		}
	}

	private static SyncFleaOffersPacket decode(RegistryFriendlyByteBuf buf) {
		boolean myOffers = buf.readBoolean();
		int page = buf.readVarInt();
		int totalPages = buf.readVarInt();
		int totalResults = buf.readVarInt();
		int size = buf.readVarInt();
		List<FleaOfferView> rows = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			rows.add(new FleaOfferView(
					buf.readUUID(),
					ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
					buf.readVarInt(),
					buf.readLong(),
					buf.readLong(),
					buf.readUtf(32),
					buf.readLong(),
					FleaOfferStatus.byName(buf.readUtf(16)),
					buf.readBoolean()
			));
		}
		return new SyncFleaOffersPacket(myOffers, rows, page, totalPages, totalResults);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
