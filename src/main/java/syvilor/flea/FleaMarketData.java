/*
 * Keeps the flea market's server-wide state in one saved-data object attached to the overworld's
 * data storage: offers by id, each player's pending balance, their return entries and their
 * running sales total. get loads or creates that instance. The mutating methods call setDirty when
 * they change something, so the game writes the object back through save. load rebuilds the four
 * maps from the same tag keys that save writes, and offers and return entries serialize themselves
 * through their own save and load methods.
 */
package syvilor.flea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent flea market store. Offer listings, pending balances, sales totals
 * and per-player {@link #returnStorage} are all persisted as one document on
 * the overworld.
 */
public class FleaMarketData extends SavedData {
    private static final String FILE_ID = "syvilor_flea_market";

    /**
     * A LinkedHashMap keeps offers in insertion order, so offersOf, save and the map rebuilt by
     * load all list them in the order they were added.
     */
    private final Map<UUID, FleaOffer> offers = new LinkedHashMap<>();
    private final Map<UUID, Long> pendingBalance = new HashMap<>();
    private final Map<UUID, List<FleaReturnEntry>> returnStorage = new HashMap<>();
    private final Map<UUID, Long> totalSales = new HashMap<>();

    public static FleaMarketData get(MinecraftServer server) {
        return server.getLevel(Level.OVERWORLD).getDataStorage().computeIfAbsent(
            new Factory<>(FleaMarketData::new, FleaMarketData::load),
            FILE_ID
        );
    }

    /**
     * Returns the live map; changes made through it are not marked dirty.
     */
    public Map<UUID, FleaOffer> offers() {
        return offers;
    }

    public FleaOffer getOffer(UUID offerId) {
        return offerId == null ? null : offers.get(offerId);
    }

    public void addOffer(FleaOffer offer) {
        offers.put(offer.getOfferId(), offer);
        setDirty();
    }

    public void removeOffer(UUID offerId) {
        if (offers.remove(offerId) != null) setDirty();
    }

    public List<FleaOffer> offersOf(UUID sellerUuid) {
        List<FleaOffer> result = new ArrayList<>();
        for (FleaOffer offer : offers.values()) {
            if (offer.getSellerUuid().equals(sellerUuid)) result.add(offer);
        }
        return result;
    }

    /**
     * Counts only this seller's offers for which isBuyable is true at the given time, whereas
     * offersOf returns all of them.
     */
    public int countActiveOffers(UUID sellerUuid, long now) {
        int count = 0;
        for (FleaOffer offer : offers.values()) {
            if (offer.getSellerUuid().equals(sellerUuid) && offer.isBuyable(now)) count++;
        }
        return count;
    }

    public long getPendingBalance(UUID playerId) {
        return pendingBalance.getOrDefault(playerId, 0L);
    }

    public void addPendingBalance(UUID playerId, long amount) {
        if (amount <= 0) return;
        long current = getPendingBalance(playerId);
        long next = current + amount;
        // The add saturates: a sum past Long.MAX_VALUE wraps to a negative number smaller than
        // current and is clamped, so MAX_VALUE - 5 plus 10 stays at MAX_VALUE.
        if (next < current) next = Long.MAX_VALUE;
        pendingBalance.put(playerId, next);
        setDirty();
    }

    public void setPendingBalance(UUID playerId, long amount) {
        // A zero or negative amount deletes the entry, so getPendingBalance reads 0 and save
        // writes nothing for that player.
        if (amount <= 0) pendingBalance.remove(playerId);
        else pendingBalance.put(playerId, amount);
        setDirty();
    }

    public long getTotalSales(UUID sellerUuid) {
        return totalSales.getOrDefault(sellerUuid, 0L);
    }

    public long addTotalSales(UUID sellerUuid, long amount) {
        // A non-positive amount changes nothing and returns the current total without marking
        // dirty.
        if (amount <= 0) return getTotalSales(sellerUuid);
        long current = getTotalSales(sellerUuid);
        long next = current + amount;
        if (next < current) next = Long.MAX_VALUE;
        totalSales.put(sellerUuid, next);
        setDirty();
        return next;
    }

    public List<FleaReturnEntry> getReturns(UUID playerId) {
        // Stores an empty list for a player not seen before and returns the live list; edits made
        // through that list are not marked dirty.
        return returnStorage.computeIfAbsent(playerId, k -> new ArrayList<>());
    }

    public void addReturn(UUID playerId, FleaReturnEntry entry) {
        getReturns(playerId).add(entry);
        setDirty();
    }

    public void removeReturn(UUID playerId, UUID entryId) {
        if (getReturns(playerId).removeIf(entry -> entry.getEntryId().equals(entryId))) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag offerList = new ListTag();
        for (FleaOffer offer : offers.values()) offerList.add(offer.save(provider));
        tag.put("offers", offerList);

        ListTag pendingList = new ListTag();
        for (Map.Entry<UUID, Long> entry : pendingBalance.entrySet()) {
            CompoundTag pendingTag = new CompoundTag();
            pendingTag.putUUID("player", entry.getKey());
            pendingTag.putLong("amount", entry.getValue());
            pendingList.add(pendingTag);
        }
        tag.put("balances", pendingList);

        ListTag returnsList = new ListTag();
        for (Map.Entry<UUID, List<FleaReturnEntry>> player : returnStorage.entrySet()) {
            // Empty lists, such as those left behind by getReturns lookups, are not written.
            if (player.getValue().isEmpty()) continue;
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("player", player.getKey());
            ListTag entries = new ListTag();
            for (FleaReturnEntry ret : player.getValue()) entries.add(ret.save(provider));
            playerTag.put("entries", entries);
            returnsList.add(playerTag);
        }
        tag.put("returns", returnsList);

        ListTag salesList = new ListTag();
        for (Map.Entry<UUID, Long> entry : totalSales.entrySet()) {
            CompoundTag sales = new CompoundTag();
            sales.putUUID("player", entry.getKey());
            sales.putLong("amount", entry.getValue());
            salesList.add(sales);
        }
        tag.put("totalSales", salesList);
        return tag;
    }

    public static FleaMarketData load(CompoundTag tag, HolderLookup.Provider provider) {
        FleaMarketData data = new FleaMarketData();

        // Type 10 is the NBT compound tag id, so only compound entries are read, and a missing key
        // gives an empty list.
        ListTag offerList = tag.getList("offers", 10);
        for (int i = 0; i < offerList.size(); i++) {
            FleaOffer offer = FleaOffer.load(offerList.getCompound(i), provider);
            // Offers for which FleaOffer.load returns null are dropped, and return entries below
            // are handled the same way.
            if (offer != null) data.offers.put(offer.getOfferId(), offer);
        }

        ListTag pendingList = tag.getList("balances", 10);
        for (int i = 0; i < pendingList.size(); i++) {
            CompoundTag pendingTag = pendingList.getCompound(i);
            // Balances are restored as stored, without the positivity check that setPendingBalance
            // applies.
            data.pendingBalance.put(pendingTag.getUUID("player"), pendingTag.getLong("amount"));
        }

        ListTag returnsList = tag.getList("returns", 10);
        for (int i = 0; i < returnsList.size(); i++) {
            CompoundTag playerTag = returnsList.getCompound(i);
            UUID playerId = playerTag.getUUID("player");
            List<FleaReturnEntry> entries = new ArrayList<>();
            ListTag entryList = playerTag.getList("entries", 10);
            for (int j = 0; j < entryList.size(); j++) {
                FleaReturnEntry entry = FleaReturnEntry.load(entryList.getCompound(j), provider);
                if (entry != null) entries.add(entry);
            }
            // A player whose entries all fail to load still gets an empty list, which the next
            // save drops.
            data.returnStorage.put(playerId, entries);
        }

        ListTag salesList = tag.getList("totalSales", 10);
        for (int i = 0; i < salesList.size(); i++) {
            CompoundTag sales = salesList.getCompound(i);
            data.totalSales.put(sales.getUUID("player"), sales.getLong("amount"));
        }
        return data;
    }
}
