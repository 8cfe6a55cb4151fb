/*
 * Tests that send flea market payloads as real players and check the text lines TestHost records
 * in OUTPUT, along with the stash contents. Helpers set a player's reputation level, place items
 * at fixed stash cells, and count items and roubles. The send helper waits out the per-player
 * action cooldown and returns only the lines that its own payload produced. A listing's reply
 * carries the new offer's id, which later buy payloads use, so in each test listing must come
 * before buying.
 */
package syvilor.flea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.currency.RublesItem;
import syvilor.money.StashWallet;
import syvilor.network.flea.BuyFleaOfferPacket;
import syvilor.network.flea.ClaimFleaBalancePacket;
import syvilor.network.flea.CreateFleaOfferPacket;
import syvilor.network.flea.RequestFleaOffersPacket;
import syvilor.reputation.ReputationData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Listing an item on the flea market and another player buying it, through the flea payloads. */
class FleaMarketManagerTest {

    /**
     * Matches a canonical 36-character UUID in the text of the reply.
     */
    private static final Pattern OFFER_ID = Pattern.compile("offerId=([0-9a-f-]{36})");

    private static ServerPlayer player(String name, int level) {
        ServerPlayer player = TestHost.join(name);
        // Reputation xp is set to exactly the amount for the given level, so the flea market's
        // level checks see that level.
        player.getData(ModAttachments.REPUTATION.get()).setXp(ReputationData.xpForLevel(level));
        return player;
    }

    private static GridInventory stash(ServerPlayer player) {
        return player.getData(ModAttachments.STASH.get()).getStash();
    }

    private static void put(ServerPlayer player, int x, int y, ItemStack stack) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
        // The item takes its registered grid size and is placed at the exact cell, because
        // CreateFleaOfferPacket later picks the item by that x and y; an overlapping placement
        // fails the assertion.
        assertTrue(stash(player).placeItem(new PlacedItem(new GridItem(stack, size.width(), size.height()), x, y)));
    }

    private static int count(ServerPlayer player, Item item) {
        // Adds the counts of every stash stack of the item, so split stacks count together; it
        // gives 0 when there are none.
        return stash(player).getItems().stream().map(p -> p.getItem().getStack())
                .filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * The map is static, so the last send time per player UUID carries over between tests in this
     * class.
     */
    private static final Map<UUID, Long> LAST_SENT = new HashMap<>();

    /** Sends as the player once the flea's per-player action cooldown has passed; returns the replies. */
    private static String send(ServerPlayer player, CustomPacketPayload payload) {
        // Worked example: if the last send was at 1000 ms and the cooldown were 500 ms, a send at
        // 1200 ms sleeps 1000 + 500 + 20 − 1200 = 320 ms; a player's first send reads 0 and never
        // sleeps.
        long wait = LAST_SENT.getOrDefault(player.getUUID(), 0L) + FleaConfig.ACTION_COOLDOWN_MS + 20
                - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            // An interrupted sleep is rethrown unchecked so that the test fails instead of sending
            // too early.
            throw new IllegalStateException(e);
        }
        LAST_SENT.put(player.getUUID(), System.currentTimeMillis());
        // The output size is taken before sending, so the sublist holds only the lines this
        // payload caused; joining copies them out of the live list right away.
        int before = TestHost.OUTPUT.size();
        TestHost.sendAs(player, payload);
        List<String> sent = TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size());
        return String.join("\n", sent);
    }

    private static String list(ServerPlayer seller, int x, int y, int quantity, long price) {
        // Price is per item: listing two bandages at 10000 charges the fee on 20000.
        return send(seller, new CreateFleaOfferPacket(x, y, quantity, price, 24));
    }

    /** The id of the player's newest offer, as the "my offers" page sent back after listing shows it. */
    private static UUID offerId(String reply) {
        Matcher m = OFFER_ID.matcher(reply);
        assertTrue(m.find(), reply);
        return UUID.fromString(m.group(1));
    }

    private static void assertResult(boolean success, String reply) {
        // Checks the start of the result payload's printed form, so the success flag must match
        // exactly.
        assertTrue(reply.contains("[payload] syvilor:flea_result FleaResultPacket[success=" + success), reply);
    }

    /** A refusal, for the reason given. */
    private static void assertRefused(String reason, String reply) {
        assertResult(false, reply);
        assertTrue(reply.contains(reason), reply);
    }

    @Test
    void anOfferListedByOnePlayerIsBoughtByAnotherAndTheSellerClaimsTheProceeds() {
        ServerPlayer seller = player("FleaSeller", FleaConfig.MIN_LEVEL);
        put(seller, 0, 0, new ItemStack(ModItems.BANDAGE.get()));
        put(seller, 1, 0, new ItemStack(ModItems.BANDAGE.get()));
        put(seller, 2, 0, new ItemStack(ModItems.BANDAGE.get()));
        // 1000 roubles is exactly the 5% fee on 20000, so the listing succeeds and leaves the
        // wallet at zero.
        stash(seller).addRubles(1000);

        // Two bandages at 10000 each: the 5% fee on 20000 is 1000.
        String listed = list(seller, 0, 0, 2, 10000);
        assertResult(true, listed);
        // Two of the three bandages left the stash when the offer was created.
        assertEquals(1, count(seller, ModItems.BANDAGE.get()));
        assertEquals(0, StashWallet.count(stash(seller)));

        ServerPlayer buyer = player("FleaBuyer", 20);
        stash(buyer).addRubles(15000);
        int before = TestHost.OUTPUT.size();
        assertResult(true, send(buyer, new BuyFleaOfferPacket(offerId(listed), 1)));
        assertEquals(1, count(buyer, ModItems.BANDAGE.get()));
        // The buyer took one of the two bandages and paid 10000 of their 15000.
        assertEquals(5000, StashWallet.count(stash(buyer)));
        assertTrue(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()).stream()
                .anyMatch(l -> l.startsWith("[payload] syvilor:flea_sold ")), "the seller is told of the sale");

        assertResult(true, send(seller, new ClaimFleaBalancePacket()));
        // The seller's balance holds the full 10000 for the one sale, because the fee was taken up
        // front, and claiming moves that balance into the stash.
        assertEquals(10000, StashWallet.count(stash(seller)));
    }

    @Test
    void listingIsRefusedBelowTheMinimumLevelWithoutTheFeeOrForADogtagAndTakesNothing() {
        ServerPlayer low = player("FleaLowLevel", FleaConfig.MIN_LEVEL - 1);
        put(low, 0, 0, new ItemStack(ModItems.BANDAGE.get()));
        stash(low).addRubles(1000);
        // The refusal names level 15, the market's floor, and takes neither the bandage nor the
        // money.
        assertRefused("unlocks at level 15", list(low, 0, 0, 1, 1000));
        assertEquals(1, count(low, ModItems.BANDAGE.get()));
        assertEquals(1000, StashWallet.count(stash(low)));

        ServerPlayer poor = player("FleaNoFee", FleaConfig.MIN_LEVEL);
        put(poor, 0, 0, new ItemStack(ModItems.BANDAGE.get()));
        put(poor, 1, 0, new ItemStack(ModItems.BEAR_DOGTAG.get()));
        // 499 roubles is one short of the 500 fee.
        put(poor, 2, 0, RublesItem.create(499));
        // The fee on 10000 is 500.
        assertRefused("listing fee (500 RUB)", list(poor, 0, 0, 1, 10000));
        assertRefused("Dogtags cannot be sold", list(poor, 1, 0, 1, 1));
        assertEquals(1, count(poor, ModItems.BANDAGE.get()));
        assertEquals(1, count(poor, ModItems.BEAR_DOGTAG.get()));
        // Neither refusal takes the item or any roubles.
        assertEquals(499, StashWallet.count(stash(poor)));
    }

    @Test
    void roublesCannotBeListedAndStayInTheStash() {
        ServerPlayer seller = player("FleaRoubles", FleaConfig.MIN_LEVEL);
        put(seller, 0, 0, RublesItem.create(5000));
        assertRefused("Currency cannot be sold", list(seller, 0, 0, 1, 1));
        assertEquals(5000, StashWallet.count(stash(seller)));
        // The roubles stay as the single stash stack; nothing was split off for an offer.
        assertEquals(1, stash(seller).getItems().size());
    }

    @Test
    void eachCaliberFilterFindsItsRounds() {
        ServerPlayer seller = player("FleaRounds", FleaConfig.MIN_LEVEL + 10);
        put(seller, 0, 0, new ItemStack(ModItems.AMMO_9X19_PST.get(), 10));
        put(seller, 1, 0, new ItemStack(ModItems.AMMO_7_62X54R_LPS.get(), 10));
        stash(seller).addRubles(10000);
        assertResult(true, list(seller, 0, 0, 10, 1000));
        assertResult(true, list(seller, 1, 0, 10, 1000));
        // Two offer slots each: the third caliber is listed by the other player.
        ServerPlayer buyer = player("FleaRoundsBuyer", FleaConfig.MIN_LEVEL + 10);
        put(buyer, 0, 0, new ItemStack(ModItems.AMMO_5_56X45_M855.get(), 10));
        stash(buyer).addRubles(10000);
        assertResult(true, list(buyer, 0, 0, 10, 1000));
        // Each pair holds a caliber filter and the item id that must appear among its offers; the
        // third caliber comes from a second seller because each seller has only two offer slots.
        for (String[] filter : new String[][] {{"AMMO_9X19", "9x19_pst_gzh"},
                {"AMMO_762X54R", "7_62x54r_lps"}, {"AMMO_556X45", "5_56x45_m855"}}) {
            String reply = send(buyer, new RequestFleaOffersPacket(false, 0, 20, "", "AMMO", filter[0], "", "NEWEST"));
            assertTrue(reply.contains("syvilor:" + filter[1]), filter[0] + ": " + reply);
        }
    }

    @Test
    void theBarterFilterListsBolts() {
        ServerPlayer seller = player("FleaBolts", FleaConfig.MIN_LEVEL);
        put(seller, 0, 0, new ItemStack(ModItems.BOLTS.get()));
        stash(seller).addRubles(10000);
        assertResult(true, list(seller, 0, 0, 1, 1000));
        // Sellers see their own offers in the market listing, so the seller's own query finds the
        // bolts.
        String reply = send(seller, new RequestFleaOffersPacket(false, 0, 20, "", "BARTER", "", "", "NEWEST"));
        assertTrue(reply.contains("syvilor:bolts"), reply);
    }

    @Test
    void aPlayerWithoutSalesHasTwoOfferSlots() {
        ServerPlayer seller = player("FleaSlots", FleaConfig.MIN_LEVEL);
        for (int x = 0; x < 3; x++) put(seller, x, 0, new ItemStack(ModItems.BANDAGE.get()));
        stash(seller).addRubles(10000);

        assertResult(true, list(seller, 0, 0, 1, 1000));
        assertResult(true, list(seller, 1, 0, 1, 1000));
        assertRefused("All your offer slots are in use", list(seller, 2, 0, 1, 1000));
        // Only the third bandage remains, so the refused listing took nothing.
        assertEquals(1, count(seller, ModItems.BANDAGE.get()));
    }

    @Test
    void buyingIsRefusedForOnesOwnOfferBelowTheItemsLevelOrWithoutTheRoubles() {
        ServerPlayer seller = player("FleaOwnSeller", FleaConfig.MIN_LEVEL);
        put(seller, 0, 0, new ItemStack(ModItems.BANDAGE.get()));
        stash(seller).addRubles(100000);
        UUID offer = offerId(list(seller, 0, 0, 1, 10000));
        assertRefused("own offer", send(seller, new BuyFleaOfferPacket(offer, 1)));
        // The listed bandage left the stash at listing time, and the refused self-purchase does
        // not return it.
        assertEquals(0, count(seller, ModItems.BANDAGE.get()));

        // Bandages need level 20 to buy, above the market's floor of 15.
        ServerPlayer lowBuyer = player("FleaLowBuyer", FleaConfig.MIN_LEVEL);
        stash(lowBuyer).addRubles(20000);
        assertRefused("Requires level 20", send(lowBuyer, new BuyFleaOfferPacket(offer, 1)));
        assertEquals(20000, StashWallet.count(stash(lowBuyer)));

        ServerPlayer poorBuyer = player("FleaPoorBuyer", 20);
        // 9999 is one rouble short of the 10000 price.
        stash(poorBuyer).addRubles(9999);
        assertRefused("Not enough roubles", send(poorBuyer, new BuyFleaOfferPacket(offer, 1)));
        assertEquals(9999, StashWallet.count(stash(poorBuyer)));
        assertEquals(0, count(poorBuyer, ModItems.BANDAGE.get()));

        // A buyer with no room left keeps the money: items go in before the money comes out.
        ServerPlayer fullBuyer = player("FleaFullBuyer", 20);
        GridInventory full = stash(fullBuyer);
        // The empty loop fills every free cell with one-by-one rouble stacks until addItem fails.
        while (full.addItem(new GridItem(RublesItem.create(1_000_000), 1, 1))) {
        }
        // The total is read after filling, so equality after the refusal shows no roubles were
        // taken.
        long money = StashWallet.count(full);
        assertRefused("Not enough space", send(fullBuyer, new BuyFleaOfferPacket(offer, 1)));
        assertEquals(money, StashWallet.count(full));

        // The offer is still there for a buyer who meets every rule.
        ServerPlayer buyer = player("FleaGoodBuyer", 20);
        stash(buyer).addRubles(10000);
        assertResult(true, send(buyer, new BuyFleaOfferPacket(offer, 1)));
        assertEquals(1, count(buyer, ModItems.BANDAGE.get()));
    }
}
