/*
 * Carries out the flea market's server actions on the persisted FleaMarketData. Each mutating
 * action first passes a per-player cooldown, then checks level, amounts, the stash and the offer's
 * state, moves items and roubles between the stash and the market, marks the data dirty and
 * invalidates the price cache. A sale credits the seller's pending balance and lifetime sales, and
 * lifetime sales decide how many offer slots FleaRep unlocks. Cancelled or expired units become
 * return entries, which claimReturn moves back into the stash. Reads filter, sort and page the
 * buyable offers, and a server-tick counter runs the sweep that expires offers and later deletes
 * finished ones.
 */
package syvilor.flea;

import syvilor.attachments.ModAttachments;
import syvilor.money.StashWallet;
import syvilor.network.flea.FleaPacketHandler;
import syvilor.network.flea.FleaSoldPacket;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side flea market actions over {@link FleaMarketData}: listing, buying, cancelling,
 * claiming proceeds and returned items, browsing, and the periodic expiry sweep.
 *
 * <pre>
 * List   : level ≥ 15, a free offer slot ({@link FleaRep}), a sellable item ({@link FleaMarketRules});
 *          the units leave the stash and the 5% listing fee is paid up front from stash roubles
 * Buy    : buy level ({@link FleaBuyRules}), roubles and stash space; the seller's proceeds wait in
 *          the pending balance until claimed
 * Cancel / expiry : the unsold units go to the seller's return storage until claimed
 * </pre>
 *
 * Every action runs on the server thread, so no locking is needed.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME)
public final class FleaMarketManager {
    /**
     * Only static members, so instances are blocked.
     */
    private FleaMarketManager() {}

    /** One page of browse results. */
    public record BrowseResult(List<FleaOfferView> rows, int page, int totalPages, int totalResults) {}

    /** Last action / read time per player, for the cooldowns in {@link FleaConfig}. */
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();
    /**
     * Reads have their own map, so browsing does not use up the action cooldown. Entries in both
     * maps are only ever added or overwritten here and are kept in memory only.
     */
    private static final Map<UUID, Long> LAST_READ = new HashMap<>();

    /**
     * Counts server ticks since start. It is incremented before the modulo, so the first sweep
     * runs on tick EXPIRY_SWEEP_INTERVAL_TICKS.
     */
    private static int sweepTicks = 0;

    // ====================================================================
    // Rate limits
    // ====================================================================

    /** True (and recorded) when the player's last read was at least READ_COOLDOWN_MS ago. */
    public static boolean readAllowed(UUID playerId) {
        // A passing check records the current time, so calling this uses up the window even if the
        // caller then does nothing.
        return passCooldown(LAST_READ, playerId, FleaConfig.READ_COOLDOWN_MS);
    }

    private static boolean actionAllowed(UUID playerId) {
        return passCooldown(LAST_ACTION, playerId, FleaConfig.ACTION_COOLDOWN_MS);
    }

    /**
     * A rejected attempt does not move the timestamp. With a 500 ms cooldown and the last pass at
     * 1000, a try at 1300 fails and one at 1500 passes and becomes the new mark. The first call
     * for a player always passes.
     */
    private static boolean passCooldown(Map<UUID, Long> last, UUID playerId, long cooldownMs) {
        long now = System.currentTimeMillis();
        Long before = last.get(playerId);
        if (before != null && now - before < cooldownMs) return false;
        last.put(playerId, now);
        return true;
    }

    private static FleaResult tooFast() {
        return FleaResult.fail("Please wait a moment before trying again");
    }

    // ====================================================================
    // Actions
    // ====================================================================

    /** Lists {@code quantity} units matching the stash item at (stashX, stashY). */
    public static FleaResult createOffer(ServerPlayer player, int stashX, int stashY, int quantity,
                                         long pricePerUnit, int durationHours) {
        // The cooldown comes before every other check, so even a request rejected below still
        // starts a new cooldown.
        if (!actionAllowed(player.getUUID())) return tooFast();
        if (playerLevel(player) < FleaConfig.MIN_LEVEL) {
            return FleaResult.fail("The flea market unlocks at level " + FleaConfig.MIN_LEVEL);
        }
        // Checks the bounds first, so the stash and market are read only for plausible amounts.
        if (quantity < 1 || quantity > FleaConfig.MAX_OFFER_QUANTITY) return FleaResult.fail("Invalid quantity");
        if (pricePerUnit < 1 || pricePerUnit > FleaConfig.MAX_PRICE_PER_UNIT) return FleaResult.fail("Invalid price");

        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData == null || stashData.getStash() == null) return FleaResult.fail("No stash");
        var stash = stashData.getStash();
        var placed = stash.getItemAt(stashX, stashY);
        if (placed == null) return FleaResult.fail("No item in that slot");
        ItemStack stack = placed.getItem().getStack();
        // rejectionReason is asked only after canSell has refused, and its text goes straight back
        // to the player.
        if (!FleaMarketRules.canSell(stack, player.registryAccess())) {
            return FleaResult.fail(FleaMarketRules.rejectionReason(stack, player.registryAccess()));
        }

        MinecraftServer server = player.server;
        FleaMarketData data = FleaMarketData.get(server);
        long now = System.currentTimeMillis();
        // The slot limit comes from lifetime sales through unlockedSlots, and only currently
        // active, unexpired offers are counted against it.
        if (data.countActiveOffers(player.getUUID(), now) >= unlockedSlots(server, player.getUUID())) {
            return new FleaResult(false, "All your offer slots are in use", FleaResult.CODE_SLOT_LIMIT);
        }
        // The unit count and the fee are both checked before anything moves, so a rejection at
        // either step leaves the stash untouched.
        if (FleaEscrow.countMatching(stash, stashX, stashY) < quantity) return FleaResult.fail("Not enough items");
        long fee = FleaConfig.listingFee(pricePerUnit, quantity);
        if (!StashWallet.has(stash, fee)) return FleaResult.fail("Not enough roubles for the listing fee (" + fee + " RUB)");

        // Removes the units and returns one stack that stands for the listed item; null means the
        // units could not be taken, and then the fee is not charged either.
        ItemStack prototype = FleaEscrow.withdrawMatching(stash, stashX, stashY, quantity);
        if (prototype == null) return FleaResult.fail("Not enough items");
        StashWallet.withdraw(stash, fee);

        // Each offer gets a new random id. The seller's name is copied in now, and expiry is now
        // plus durationMillis of the requested hours.
        data.addOffer(new FleaOffer(UUID.randomUUID(), player.getUUID(), player.getGameProfile().getName(),
                prototype, quantity, pricePerUnit, now, now + FleaConfig.durationMillis(durationHours),
                FleaOfferStatus.ACTIVE));
        // Listings changed, so cached price statistics are dropped. Every path that adds, ends or
        // removes offers does the same.
        FleaPriceService.invalidate();
        // The whole stash is resent, because units and roubles may have left several cells.
        StashSync.sendFull(player, stashData);
        return FleaResult.ok("Offer listed (fee " + fee + " RUB)");
    }

    /** Buys {@code quantity} units of an offer with stash roubles; the units go into the stash. */
    public static FleaResult buyOffer(ServerPlayer player, UUID offerId, int quantity) {
        if (!actionAllowed(player.getUUID())) return tooFast();
        MinecraftServer server = player.server;
        FleaMarketData data = FleaMarketData.get(server);
        long now = System.currentTimeMillis();
        FleaOffer offer = data.getOffer(offerId);
        if (offer == null || !offer.isBuyable(now)) return FleaResult.fail("This offer is no longer available");
        // Checked after the availability test, so a stale id reports unavailability before
        // ownership.
        if (offer.getSellerUuid().equals(player.getUUID())) return FleaResult.fail("You cannot buy your own offer");
        if (quantity < 1) return FleaResult.fail("Invalid quantity");
        if (quantity > offer.getQuantity()) return FleaResult.fail("Only " + offer.getQuantity() + " left");
        // The required level is computed only to fill the failure message; canBuy makes the
        // decision.
        int required = FleaBuyRules.requiredLevel(offer.getUnitPrototype());
        if (!FleaBuyRules.canBuy(offer.getUnitPrototype(), playerLevel(player))) {
            return FleaResult.fail("Requires level " + required + " to buy");
        }

        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData == null || stashData.getStash() == null) return FleaResult.fail("No stash");
        var stash = stashData.getStash();
        long total = FleaConfig.totalPrice(offer.getPricePerUnit(), quantity);
        if (!StashWallet.has(stash, total)) return FleaResult.fail("Not enough roubles");
        // Items go in before the money comes out: placing items never touches rouble stacks, so
        // the withdraw below cannot fail, and a full stash leaves everything untouched.
        if (!FleaEscrow.deposit(stash, offer.getUnitPrototype(), quantity)) {
            return FleaResult.fail("Not enough space in your stash");
        }
        StashWallet.withdraw(stash, total);

        // A partial purchase only lowers the quantity. At zero the offer becomes SOLD, and the
        // sweep deletes it once retention has passed.
        offer.setQuantity(offer.getQuantity() - quantity);
        if (offer.getQuantity() <= 0) offer.setStatus(FleaOfferStatus.SOLD);
        data.setDirty();

        UUID seller = offer.getSellerUuid();
        // Proceeds go to the pending balance, not into the seller's stash, so a sale works the
        // same whether or not the seller is online.
        data.addPendingBalance(seller, total);
        // Totals are read before and after the sale so that crossing an unlock threshold is
        // noticed exactly once. Example: if a threshold lies at 100000, going from 95000 to 103000
        // triggers it.
        long salesBefore = data.getTotalSales(seller);
        long salesAfter = data.addTotalSales(seller, total);
        FleaPriceService.invalidate();
        StashSync.sendFull(player, stashData);

        // Only an online seller is told right away; an offline seller finds the money in the
        // pending balance.
        ServerPlayer sellerPlayer = server.getPlayerList().getPlayer(seller);
        if (sellerPlayer != null) {
            String name = offer.getUnitPrototype().getHoverName().getString();
            // FleaSoldPacket caps the name at 128 characters.
            if (name.length() > 128) name = name.substring(0, 128);
            PacketDistributor.sendToPlayer(sellerPlayer, new FleaSoldPacket(name, quantity, total));
            if (FleaRep.crossedThreshold(salesBefore, salesAfter)) {
                sellerPlayer.sendSystemMessage(Component.literal("\u00a7a[Flea] A new offer slot is unlocked ("
                        + FleaRep.unlockedSlots(salesAfter) + " slots)"));
            }
            FleaPacketHandler.sendAccount(sellerPlayer);
        }
        return FleaResult.ok("Purchased " + quantity + " for " + total + " RUB");
    }

    /** Withdraws the player's own active offer; its unsold units go to return storage. */
    public static FleaResult cancelOffer(ServerPlayer player, UUID offerId) {
        if (!actionAllowed(player.getUUID())) return tooFast();
        FleaMarketData data = FleaMarketData.get(player.server);
        FleaOffer offer = data.getOffer(offerId);
        // Another player's offer is reported as not found, the same way as an id that does not
        // exist.
        if (offer == null || !offer.getSellerUuid().equals(player.getUUID())) return FleaResult.fail("Offer not found");
        if (offer.getStatus() != FleaOfferStatus.ACTIVE) return FleaResult.fail("This offer is no longer active");
        // The return-storage cap is checked here only; returnUnsold, which the expiry sweep also
        // uses, does not check it.
        if (data.getReturns(player.getUUID()).size() >= FleaConfig.MAX_RETURN_STORAGE) {
            return FleaResult.fail("Return storage is full; claim your returned items first");
        }
        // No stash access is needed, because the units go to return storage and not back to the
        // stash.
        returnUnsold(data, offer, FleaOfferStatus.CANCELLED, "Cancelled", System.currentTimeMillis());
        FleaPriceService.invalidate();
        return FleaResult.ok("Offer cancelled; the items are waiting in your returns");
    }

    /** Moves the pending sale proceeds into stash roubles; whatever does not fit stays pending. */
    public static FleaResult claimBalance(ServerPlayer player) {
        if (!actionAllowed(player.getUUID())) return tooFast();
        FleaMarketData data = FleaMarketData.get(player.server);
        long pending = data.getPendingBalance(player.getUUID());
        if (pending <= 0) return FleaResult.fail("Nothing to claim");
        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData == null || stashData.getStash() == null) return FleaResult.fail("No stash");

        // deposit returns the part that did not fit. Example: 1000 pending and room for 700 leaves
        // 300, which becomes the new pending balance.
        long leftover = StashWallet.deposit(stashData.getStash(), pending);
        data.setPendingBalance(player.getUUID(), leftover);
        // The balance is written before this check, so when nothing fits the unchanged amount is
        // written back and no stash sync is sent.
        if (leftover >= pending) return FleaResult.fail("Not enough space in your stash");
        StashSync.sendFull(player, stashData);
        long claimed = pending - leftover;
        return FleaResult.ok(leftover > 0
                ? "Claimed " + claimed + " RUB; " + leftover + " RUB did not fit"
                : "Claimed " + claimed + " RUB");
    }

    /**
     * Moves returned items into the stash: one entry, or every entry when {@code entryId} is null.
     * Entries that only partly fit keep the rest.
     */
    public static FleaResult claimReturn(ServerPlayer player, UUID entryId) {
        if (!actionAllowed(player.getUUID())) return tooFast();
        FleaMarketData data = FleaMarketData.get(player.server);
        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData == null || stashData.getStash() == null) return FleaResult.fail("No stash");

        // Matches are collected first because removeReturn changes the stored list while the loop
        // below runs.
        List<FleaReturnEntry> entries = new ArrayList<>();
        for (FleaReturnEntry entry : data.getReturns(player.getUUID())) {
            if (entryId == null || entry.getEntryId().equals(entryId)) entries.add(entry);
        }
        if (entries.isEmpty()) return FleaResult.fail("Nothing to claim");

        int claimed = 0;
        boolean leftOver = false;
        for (FleaReturnEntry entry : entries) {
            // depositPartial returns how many units it placed, anywhere from 0 up to the entry's
            // quantity.
            int placed = FleaEscrow.depositPartial(stashData.getStash(), entry.getUnitPrototype(), entry.getQuantity());
            claimed += placed;
            if (placed >= entry.getQuantity()) {
                data.removeReturn(player.getUUID(), entry.getEntryId());
            } else {
                leftOver = true;
                // An entry with nothing placed is left exactly as it was, and the data is not
                // marked dirty for it.
                if (placed > 0) {
                    entry.setQuantity(entry.getQuantity() - placed);
                    data.setDirty();
                }
            }
        }
        // claimed counts units across all entries, so a message of 12 items can cover several
        // entries.
        if (claimed == 0) return FleaResult.fail("Not enough space in your stash");
        StashSync.sendFull(player, stashData);
        return FleaResult.ok(leftOver
                ? "Claimed " + claimed + " items; the rest did not fit"
                : "Claimed " + claimed + " items");
    }

    // ====================================================================
    // Reads
    // ====================================================================

    /** Buyable offers matching the query, sorted and cut to one page. */
    public static BrowseResult browse(MinecraftServer server, UUID viewer, FleaQuery rawQuery) {
        // Everything below uses the sanitized query, including the page index and page size.
        FleaQuery query = rawQuery.sanitized();
        FleaMarketData data = FleaMarketData.get(server);
        long now = System.currentTimeMillis();

        List<FleaOffer> matches = new ArrayList<>();
        for (FleaOffer offer : data.offers().values()) {
            if (offer.isBuyable(now) && matches(offer, query)) matches.add(offer);
        }
        matches.sort(query.sort().comparator());

        int total = matches.size();
        // Ceiling division with at least one page. For example, 45 results at a page size of 20
        // gives 3 pages, and 0 results gives 1.
        int totalPages = Math.max(1, (total + query.pageSize() - 1) / query.pageSize());
        // A page past the end gives an empty page rather than wrapping.
        int from = Math.min(total, query.page() * query.pageSize());
        int to = Math.min(total, from + query.pageSize());
        List<FleaOfferView> rows = new ArrayList<>(to - from);
        // Views are built only for the page being returned, and with the viewer's id.
        for (FleaOffer offer : matches.subList(from, to)) rows.add(FleaOfferView.of(offer, viewer, now));
        return new BrowseResult(rows, query.page(), totalPages, total);
    }

    private static boolean matches(FleaOffer offer, FleaQuery query) {
        ItemStack unit = offer.getUnitPrototype();
        if (!query.category().matches(unit)) return false;
        // A null subcategory means no subcategory filter.
        if (query.subCategory() != null && !query.subCategory().matches(unit)) return false;
        // The registry id in namespace:path form, used both for the exact item filter and for the
        // search text.
        String id = BuiltInRegistries.ITEM.getKey(unit.getItem()).toString();
        // An empty itemId means no item filter; otherwise the id must match exactly.
        if (!query.itemId().isEmpty() && !query.itemId().equals(id)) return false;
        if (query.search().isEmpty()) return true;
        // The search is already lower-cased by sanitized(); it matches the name or the id.
        return unit.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query.search())
                || id.contains(query.search());
    }

    /** Every offer the player has listed, in any status, newest first. */
    public static List<FleaOfferView> myOffers(MinecraftServer server, UUID playerId) {
        long now = System.currentTimeMillis();
        List<FleaOffer> mine = FleaMarketData.get(server).offersOf(playerId);
        // Sorted newest first, whatever the status.
        mine.sort(Comparator.comparingLong(FleaOffer::getCreatedAt).reversed());
        List<FleaOfferView> rows = new ArrayList<>(mine.size());
        for (FleaOffer offer : mine) rows.add(FleaOfferView.of(offer, playerId, now));
        return rows;
    }

    public static FleaPriceService.PriceStats priceStats(MinecraftServer server, ItemStack stack) {
        return FleaPriceService.statsFor(FleaMarketData.get(server), stack, System.currentTimeMillis());
    }

    public static long pendingBalance(MinecraftServer server, UUID playerId) {
        return FleaMarketData.get(server).getPendingBalance(playerId);
    }

    /** A copy of the player's returned items. */
    public static List<FleaReturnEntry> returns(MinecraftServer server, UUID playerId) {
        // The copy lets callers change the list without touching the stored returns.
        return new ArrayList<>(FleaMarketData.get(server).getReturns(playerId));
    }

    public static long totalSales(MinecraftServer server, UUID playerId) {
        return FleaMarketData.get(server).getTotalSales(playerId);
    }

    public static int activeOffers(MinecraftServer server, UUID playerId) {
        return FleaMarketData.get(server).countActiveOffers(playerId, System.currentTimeMillis());
    }

    public static int unlockedSlots(MinecraftServer server, UUID playerId) {
        // Slots depend only on lifetime sales, which only ever increase in this class, so slots
        // never drop.
        return FleaRep.unlockedSlots(totalSales(server, playerId));
    }

    // ====================================================================
    // Expiry sweep
    // ====================================================================

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (++sweepTicks % FleaConfig.EXPIRY_SWEEP_INTERVAL_TICKS != 0) return;
        sweep(event.getServer(), System.currentTimeMillis());
    }

    /**
     * Expires active offers past their time (unsold units go to returns) and deletes finished
     * offers once TERMINAL_OFFER_RETENTION_MS has passed since their expiry time.
     */
    static void sweep(MinecraftServer server, long now) {
        FleaMarketData data = FleaMarketData.get(server);
        boolean changed = false;
        // The explicit iterator makes it possible to remove offers from the map during the loop.
        Iterator<FleaOffer> it = data.offers().values().iterator();
        while (it.hasNext()) {
            FleaOffer offer = it.next();
            // An expired active offer becomes EXPIRED in this pass and is deleted only in a later
            // pass, after the retention time.
            if (offer.getStatus() == FleaOfferStatus.ACTIVE && offer.isExpired(now)) {
                returnUnsold(data, offer, FleaOfferStatus.EXPIRED, "Expired", now);
                changed = true;
            } else if (offer.getStatus() != FleaOfferStatus.ACTIVE
                    && now >= offer.getExpiresAt() + FleaConfig.TERMINAL_OFFER_RETENTION_MS) {
                it.remove();
                changed = true;
            }
        }
        // The data is marked dirty and the price cache cleared only when this pass actually
        // changed something.
        if (changed) {
            data.setDirty();
            FleaPriceService.invalidate();
        }
    }

    /** Ends the offer with {@code status} and files its remaining units as a return entry. */
    private static void returnUnsold(FleaMarketData data, FleaOffer offer, FleaOfferStatus status,
                                     String reason, long now) {
        // The remaining quantity is read before it is zeroed. Zeroing it means the ended offer
        // keeps no units of its own.
        int remaining = offer.getQuantity();
        offer.setStatus(status);
        offer.setQuantity(0);
        if (remaining > 0) {
            // The entry holds a one-unit prototype plus a separate count, and it gets its own
            // random id, which claimReturn matches on.
            data.addReturn(offer.getSellerUuid(),
                    new FleaReturnEntry(UUID.randomUUID(), offer.copyUnit(1), remaining, now, reason));
        }
        data.setDirty();
    }

    private static int playerLevel(ServerPlayer player) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // A player without reputation data counts as level 1, which is below the listing level
        // stated above.
        return rep != null ? rep.getLevel() : 1;
    }
}
