/*
 * Static cache of flea-market state in four groups: browse results with paging totals, the
 * player's own account and returns, price statistics for a single stash item, and the last
 * feedback message. Fields are public and mutable, so code that receives server data assigns them
 * directly. appendBrowseRows extends the browse list for paging without repeating an offer, and
 * clearStats puts the stats group back to its empty sentinels.
 */
package syvilor.client.flea;

import syvilor.flea.FleaOfferView;
import syvilor.network.flea.SyncFleaAccountPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Client-side cache of flea-market data. */
public final class ClientFleaData {
    private ClientFleaData() {}

    // ── Browse ───────────────────────────────────────────────────────────────
    public static List<FleaOfferView> browseRows = new ArrayList<>();
    public static int browsePage = 0;
    public static int browseTotalPages = 1;
    public static int browseTotalResults = 0;

    /**
     * Merge rows from a next page into the current list, skipping offers that are already present.
     */
    public static void appendBrowseRows(List<FleaOfferView> more) {
        // Seeding with the current ids drops incoming offers already shown; because add returns
        // false on a repeat, duplicates inside more are dropped too, keeping first occurrences in
        // order.
        Set<UUID> seen = new HashSet<>();
        for (FleaOfferView r : browseRows) seen.add(r.offerId());
        // A new list is built and the reference swapped, so the previous list object is left as it
        // was and an immutable browseRows still works.
        List<FleaOfferView> combined = new ArrayList<>(browseRows);
        for (FleaOfferView r : more) if (seen.add(r.offerId())) combined.add(r);
        browseRows = combined;
    }

    // ── My account ───────────────────────────────────────────────────────────
    public static List<FleaOfferView> myOffers = new ArrayList<>();
    public static long pendingBalance = 0;
    public static long totalSalesRub = 0;
    public static int activeOffers = 0;
    public static int unlockedSlots = 2;
    public static List<SyncFleaAccountPacket.ReturnRow> returns = new ArrayList<>();

    // ── Stats ────────────────────────────────────────────────────────────────
    public static int statsStashX = -1, statsStashY = -1;
    public static long statsLowest, statsAverage, statsHighest;
    public static int statsSamples;
    public static long statsTraderPrice, statsListingFee;
    public static boolean statsSellable;
    public static String statsReason = "";

    // ── Feedback ─────────────────────────────────────────────────────────────
    public static String lastMessage = "";
    public static boolean lastMessageSuccess = false;
    public static long lastMessageAt = 0L;

    public static void clearStats() {
        statsStashX = -1; statsStashY = -1;
        statsLowest = 0; statsAverage = 0; statsHighest = 0; statsSamples = 0;
        statsTraderPrice = 0; statsListingFee = 0; statsSellable = false; statsReason = "";
    }
}
