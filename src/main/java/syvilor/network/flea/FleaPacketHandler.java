/*
 * Serves the flea market's client requests on the server. Each public handler defers its work to
 * the game thread with enqueueWork, drops senders that are not server players, calls
 * FleaMarketManager, and answers with sync packets. The two read requests must first pass
 * readAllowed. Actions that change state send a FleaResultPacket and then resend the views the
 * action touches, usually the player's own offers and account summary. sendAccount is public, so
 * other code can push the account state too.
 */
package syvilor.network.flea;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.flea.FleaCategory;
import syvilor.flea.FleaConfig;
import syvilor.flea.FleaMarketManager;
import syvilor.flea.FleaMarketRules;
import syvilor.flea.FleaOfferView;
import syvilor.flea.FleaPriceService;
import syvilor.flea.FleaQuery;
import syvilor.flea.FleaResult;
import syvilor.flea.FleaReturnEntry;
import syvilor.flea.FleaSortMode;
import syvilor.flea.FleaSubCategory;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class FleaPacketHandler {
	private FleaPacketHandler() {
	}

	/**
	 * Sends the offers that match the request's filters, then the account summary. A sender who
	 * fails readAllowed gets no reply at all.
	 */
	public static void handleRequestOffers(RequestFleaOffersPacket payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			if (!FleaMarketManager.readAllowed(player.getUUID())) return;
			sendOffers(player, payload.myOffers(), payload.page(), payload.pageSize(), payload.search(), payload.category(), payload.subCategory(), payload.itemId(), payload.sort());
			sendAccount(player);
		});
	}

	/** Estatísticas de preço do item num slot (ou contentor) para o painel de oferta. */
	public static void handleRequestPriceStats(RequestFleaPriceStatsPacket payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			if (!FleaMarketManager.readAllowed(player.getUUID())) return;
			StashData stash = player.getData(ModAttachments.STASH.get());
			if (stash == null) return;
			PlacedItem placed = resolveSource(player, stash, payload);
			if (placed == null) {
				// When nothing is found at the source, a zeroed reply still goes back. It echoes
				// stashX and stashY, sets sellable to false and carries the reason text.
				PacketDistributor.sendToPlayer(player, new SyncFleaPriceStatsPacket(payload.stashX(), payload.stashY(), 0L, 0L, 0L, 0, 0L, 0L, false, "No item in that slot"));
				return;
			}
			var stack = placed.getItem().getStack();
			boolean sellable = FleaMarketRules.canSell(stack, player.registryAccess());
			// The rejection reason is looked up only for items that cannot be sold; sellable items
			// send an empty reason.
			String reason = sellable ? "" : FleaMarketRules.rejectionReason(stack, player.registryAccess());
			FleaPriceService.PriceStats stats = FleaMarketManager.priceStats(player.server, stack);
			// Price is clamped to 0..1,000,000,000 and quantity to 0..9999 before the fee is
			// worked out. For example, a price of -5 becomes 0 and a quantity of 20000 becomes
			// 9999.
			long price = Math.max(0L, Math.min(payload.pricePerUnit(), 1_000_000_000L));
			int quantity = Math.max(0, Math.min(payload.quantity(), 9999));
			// The fee is requested only when both clamped values are positive, so a zero price or
			// zero quantity reports a fee of 0.
			long fee = (price > 0 && quantity > 0) ? FleaConfig.listingFee(price, quantity) : 0L;
			PacketDistributor.sendToPlayer(player, new SyncFleaPriceStatsPacket(payload.stashX(), payload.stashY(), stats.lowest(), stats.average(), stats.highest(), stats.sampleCount(), stats.traderPrice(), fee, sellable, reason));
		});
	}

	/** Resolve o item de origem segundo o pedido de listagem: stash (vazio), bolso, contentor equipado ou contentor no stash. */
	private static PlacedItem resolveSource(ServerPlayer player, StashData stash, RequestFleaPriceStatsPacket payload) {
		// A null zone is treated as the stash zone. The checks run in order: CONTAINER, then the
		// empty stash zone, then POCKET. Any other name goes to ContainerHostResolver as an
		// equipped container.
		String zone = payload.sourceZone() == null ? "" : payload.sourceZone();
		if (RequestFleaPriceStatsPacket.ZONE_CONTAINER.equals(zone)) return resolveInContainer(player, stash, payload);
		if (zone.isEmpty()) return stash.getStash().getItemAt(payload.stashX(), payload.stashY());
		CharacterData character = player.getData(ModAttachments.CHARACTER.get());
		// Pocket and equipped-container lookups need character data; without it the result is
		// null.
		if (character == null) return null;
		// For the pocket, only itemX is used, as an index.
		if ("POCKET".equals(zone)) return character.getPocketInventory().getItem(payload.itemX());
		ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, stash, zone);
		return host == null ? null : host.inventory().getItemAt(payload.itemX(), payload.itemY());
	}

	/** Resolve um item dentro de um contentor do stash: host (hostX,hostY) → conteúdo → item local. */
	private static PlacedItem resolveInContainer(ServerPlayer player, StashData stash, RequestFleaPriceStatsPacket payload) {
		// hostX and hostY locate the container in the stash, while itemX and itemY are coordinates
		// inside its contents.
		PlacedItem containerPlaced = stash.getStash().getItemAt(payload.hostX(), payload.hostY());
		if (containerPlaced == null) return null;
		var containerStack = containerPlaced.getItem().getStack();
		// A stash item that is not a container yields null, and so does a container whose contents
		// come back null.
		if (!GroundContainerUtil.isContainer(containerStack)) return null;
		GridInventory contents = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
		return contents == null ? null : contents.getItemAt(payload.itemX(), payload.itemY());
	}

	public static void handleCreateOffer(CreateFleaOfferPacket payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			// The raw packet values are passed to the manager without any clamping here.
			FleaResult result = FleaMarketManager.createOffer(player, payload.stashX(), payload.stashY(), payload.quantity(), payload.pricePerUnit(), payload.durationHours());
			sendResult(player, result);
			// Own offers and the account are resent whatever the result, so the client sees the
			// state after the attempt.
			sendMyOffers(player);
			sendAccount(player);
		});
	}

	public static void handleBuyOffer(BuyFleaOfferPacket payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			FleaResult result = FleaMarketManager.buyOffer(player, payload.offerId(), payload.quantity());
			sendResult(player, result);
			// After a purchase, the browse view is reset to the first page of 30 offers. It covers
			// all categories, sorted by price ascending, with no search or item filter. The
			// account summary is not resent here.
			sendOffers(player, false, 0, 30, "", FleaCategory.ALL.name(), "", "", FleaSortMode.PRICE_ASC.name());
		});
	}

	public static void handleCancelOffer(CancelFleaOfferPacket payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			FleaResult result = FleaMarketManager.cancelOffer(player, payload.offerId());
			sendResult(player, result);
			sendMyOffers(player);
			sendAccount(player);
		});
	}

	public static void handleClaimBalance(ClaimFleaBalancePacket payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			sendResult(player, FleaMarketManager.claimBalance(player));
			sendAccount(player);
		});
	}

	public static void handleClaimReturn(ClaimReturnedItemPacket payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			// When all is set, null is passed in place of the entry id; otherwise the chosen
			// entry's id is passed.
			FleaResult result = FleaMarketManager.claimReturn(player, payload.all() ? null : payload.entryId());
			sendResult(player, result);
			sendMyOffers(player);
			sendAccount(player);
		});
	}

	private static void sendResult(ServerPlayer player, FleaResult result) {
		PacketDistributor.sendToPlayer(player, new FleaResultPacket(result.success(), result.message()));
	}

	private static void sendMyOffers(ServerPlayer player) {
		List<FleaOfferView> mine = FleaMarketManager.myOffers(player.server, player.getUUID());
		// Own offers go out as a single page: page 0 of 1, with the total equal to the list size.
		PacketDistributor.sendToPlayer(player, new SyncFleaOffersPacket(true, mine, 0, 1, mine.size()));
	}

	private static void sendOffers(ServerPlayer player, boolean myOffers, int page, int pageSize, String search, String category, String subCategory, String itemId, String sort) {
		// With myOffers set, all the filter and paging arguments are ignored.
		if (myOffers) {
			sendMyOffers(player);
			return;
		}
		// Category, subcategory and sort arrive as enum names, and each byName method turns them
		// back into values.
		FleaQuery query = new FleaQuery(page, pageSize, search, FleaCategory.byName(category), FleaSubCategory.byName(subCategory), itemId, FleaSortMode.byName(sort));
		FleaMarketManager.BrowseResult result = FleaMarketManager.browse(player.server, player.getUUID(), query);
		PacketDistributor.sendToPlayer(player, new SyncFleaOffersPacket(false, result.rows(), result.page(), result.totalPages(), result.totalResults()));
	}

	public static void sendAccount(ServerPlayer player) {
		long pending = FleaMarketManager.pendingBalance(player.server, player.getUUID());
		List<FleaReturnEntry> entries = FleaMarketManager.returns(player.server, player.getUUID());
		List<SyncFleaAccountPacket.ReturnRow> rows = new ArrayList<>(entries.size());
		for (FleaReturnEntry entry : entries) {
			// Each row holds a copy of the entry's unit prototype, so the packet does not share
			// the stored stack.
			rows.add(new SyncFleaAccountPacket.ReturnRow(entry.getEntryId(), entry.getUnitPrototype().copy(), entry.getQuantity(), entry.getReason()));
		}
		PacketDistributor.sendToPlayer(player, new SyncFleaAccountPacket(pending, FleaMarketManager.totalSales(player.server, player.getUUID()), FleaMarketManager.activeOffers(player.server, player.getUUID()), FleaMarketManager.unlockedSlots(player.server, player.getUUID()), rows));
	}
}
