/*
 * Carries a snapshot of a flea-market account (pending and total sales amounts, offer and slot
 * counts, and a list of returned items) as a custom payload keyed by TYPE. STREAM_CODEC pairs
 * encode with decode, and decode must read exactly the fields encode writes, in the same order.
 */
package syvilor.network.flea;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record SyncFleaAccountPacket(
		long pendingBalance,
		long totalSalesRub,
		int activeOffers,
		int unlockedSlots,
		List<ReturnRow> returns
) implements CustomPacketPayload {
	public static final Type<SyncFleaAccountPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_flea_account"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SyncFleaAccountPacket> STREAM_CODEC = StreamCodec.of(
			SyncFleaAccountPacket::encode,
			SyncFleaAccountPacket::decode
	);

	private static void encode(RegistryFriendlyByteBuf buf, SyncFleaAccountPacket packet) {
		buf.writeLong(packet.pendingBalance());
		buf.writeLong(packet.totalSalesRub());
		buf.writeVarInt(packet.activeOffers());
		buf.writeVarInt(packet.unlockedSlots());
		// The row count goes first so decode knows how many rows follow; an empty list writes only
		// a zero count.
		buf.writeVarInt(packet.returns().size());
		for (ReturnRow row : packet.returns()) {
			buf.writeUUID(row.entryId());
			// OPTIONAL_STREAM_CODEC also accepts an empty stack, so a row may carry no displayable
			// item. This codec needs the registry-aware buffer that STREAM_CODEC is typed on.
			ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, row.displayStack());
			buf.writeVarInt(row.quantity());
			// The reason is capped at 16 characters, and decode reads with the same cap, so the
			// two limits must change together.
			buf.writeUtf(row.reason(), 16);
		}
	}

	private static SyncFleaAccountPacket decode(RegistryFriendlyByteBuf buf) {
		long pending = buf.readLong();
		long totalSales = buf.readLong();
		int activeOffers = buf.readVarInt();
		int unlockedSlots = buf.readVarInt();
		int size = buf.readVarInt();
		List<ReturnRow> rows = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			rows.add(new ReturnRow(
					buf.readUUID(),
					ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
					buf.readVarInt(),
					buf.readUtf(16)
			));
		}
		return new SyncFleaAccountPacket(pending, totalSales, activeOffers, unlockedSlots, rows);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public record ReturnRow(UUID entryId, ItemStack displayStack, int quantity, String reason) {
	}
}
