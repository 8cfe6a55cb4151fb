/*
 * Drives the server's trade and barter handlers the way a client would, by sending
 * ExecuteTradePayload and ExecuteBarterPayload as a joined player. It then reads the player's
 * stash grid for item counts and StashWallet for money. A buy names a trader, a row of its sell
 * list and a quantity. A sale names stash cells as {x, y} pairs, and a barter names an offer id
 * and the cells of its inputs. Each test joins its own named player so stashes do not carry over,
 * and any change to the global barter config is undone in a finally block.
 */
package syvilor.network.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.currency.RublesItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.money.StashWallet;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillXpRules;
import syvilor.trade.BarterConfigManager;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Buying from a trader with stash roubles, selling stash items back and bartering, through the trade and barter
 * payloads.
 */
class ExecuteTradePayloadTest {

    // Rows of the therapist's sell list: 0 bandage (1200, LL1), 6 car first aid kit (7000, LL2).
    private static final int BANDAGE = 0;
    private static final int CAR_KIT = 6;

    private static GridInventory stash(ServerPlayer player) {
        return player.getData(ModAttachments.STASH.get()).getStash();
    }

    /**
     * The size comes from GridItemSizeRegistry so the item takes its usual cells. Asserting that
     * placeItem succeeded means a failed placement fails the test instead of leaving an empty cell
     * to be sold.
     */
    private static PlacedItem put(ServerPlayer player, int x, int y, ItemStack stack) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
        PlacedItem placed = new PlacedItem(new GridItem(stack, size.width(), size.height()), x, y);
        assertTrue(stash(player).placeItem(placed));
        return placed;
    }

    /**
     * Stack counts are summed over every placed item of that kind, so a purchase split across
     * several stacks still counts as one total.
     */
    private static int count(ServerPlayer player, Item item) {
        return stash(player).getItems().stream().map(p -> p.getItem().getStack())
                .filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private static void buy(ServerPlayer player, String trader, int row, int quantity) {
        // true marks a buy; the cell list is empty because a buy takes nothing from the stash.
        TestHost.sendAs(player, new ExecuteTradePayload(trader, true, row, quantity, List.of()));
    }

    private static void sell(ServerPlayer player, String trader, int[]... cells) {
        // false marks a sale, with row -1 and quantity 1; each int[] is one {x, y} stash cell to
        // sell.
        TestHost.sendAs(player, new ExecuteTradePayload(trader, false, -1, 1, List.of(cells)));
    }

    private static int charisma(ServerPlayer player) {
        return player.getData(ModAttachments.SKILLS).getXp(Skill.CHARISMA);
    }

    @Test
    void buyingTakesStashRoublesAndSellingPaysThemBackAndEachTradeOrBarterTrainsCharisma() {
        ServerPlayer player = TestHost.join("TradeBuySell");
        stash(player).addRubles(5000);

        buy(player, "therapist", BANDAGE, 1);
        // 5000 − 1200 for the bandage leaves 3800.
        assertEquals(3800, StashWallet.count(stash(player)));
        assertEquals(1, count(player, ModItems.BANDAGE.get()));
        assertEquals(SkillXpRules.CHARISMA_PER_TRADE, charisma(player), "each trade trains Charisma");

        PlacedItem bandage = stash(player).getItems().stream()
                .filter(p -> p.getItem().getStack().is(ModItems.BANDAGE.get())).findFirst().orElseThrow();
        sell(player, "therapist", new int[] { bandage.getGridX(), bandage.getGridY() });
        assertEquals(0, count(player, ModItems.BANDAGE.get()));
        // 3800 + 500 = 4300, so the therapist pays 500 for a bandage it sold for 1200.
        assertEquals(4300, StashWallet.count(stash(player)));
        assertEquals(2 * SkillXpRules.CHARISMA_PER_TRADE, charisma(player));

        // The offer is added to the global barter config, so the finally block removes it again
        // for the other tests.
        BarterConfigManager.BarterOffer offer = BarterConfigManager.addOffer("therapist",
                List.of(new BarterConfigManager.BarterInput("syvilor:bandage", 1)), "syvilor:tourniquet", 1, 1);
        try {
            put(player, 0, 5, new ItemStack(ModItems.BANDAGE.get()));
            // The payload lists cell 0,5, where the bandage was just put, as the input for the
            // offer's one bandage.
            TestHost.sendAs(player, new ExecuteBarterPayload("therapist", offer.id(), List.of(new int[] { 0, 5 })));
            assertEquals(1, count(player, ModItems.TOURNIQUET.get()), "bartered");
            assertEquals(3 * SkillXpRules.CHARISMA_PER_TRADE, charisma(player));
        } finally {
            BarterConfigManager.removeOffer(offer.id());
        }
    }

    @Test
    void aBackpackBoughtFromATraderTakesTheCellsTheStarterKitGivesIt() {
        ServerPlayer player = TestHost.join("TradeBackpack");
        // Player level 42 and a ragman reputation of 2.0 are set high enough for the loyalty 3
        // row, and 30000 covers its price of 24000.
        player.getData(ModAttachments.REPUTATION.get()).setXp(ReputationData.xpForLevel(42));
        player.getData(ModAttachments.TRADER_REPUTATION.get()).setReputation("ragman", 2.0f);
        stash(player).addRubles(30000);

        // Row 13 of the ragman's sell list: the Berkut backpack (24000, LL3).
        buy(player, "ragman", 13, 1);
        PlacedItem berkut = stash(player).getItems().stream()
                .filter(p -> p.getItem().getStack().is(ModItems.BERKUT.get())).findFirst().orElseThrow();
        // Expects the bought backpack to take 4 by 5 cells.
        assertEquals(4, berkut.getItem().getWidth());
        assertEquals(5, berkut.getItem().getHeight());
    }

    @Test
    void aBuyTheStashCannotPayForIsRefusedAndTakesNothing() {
        ServerPlayer player = TestHost.join("TradePoor");
        stash(player).addRubles(1000);
        // 1000 is less than the bandage's 1200, so this buy must be refused.
        buy(player, "therapist", BANDAGE, 1);
        // Roubles do not pay for an offer priced in dollars either.
        stash(player).addRubles(10000);
        buy(player, "peacekeeper", 0, 1);

        // 1000 + 10000 = 11000 untouched, which shows neither buy took money.
        assertEquals(11000, StashWallet.count(stash(player)));
        // Both rouble additions end up as a single placed item, so a size of 1 shows neither
        // refused buy added anything.
        assertEquals(1, stash(player).getItems().size(), "only the roubles are left");
    }

    @Test
    void anOfferAboveTheLoyaltyLevelNeedsBothPlayerLevelAndTraderReputation() {
        ServerPlayer player = TestHost.join("TradeLoyalty");
        stash(player).addRubles(20000);
        // With no player level or reputation set, the loyalty 2 car kit is refused outright.
        buy(player, "therapist", CAR_KIT, 1);
        assertEquals(0, count(player, ModItems.CAR_FIRST_AID_KIT.get()));

        // Level 13 meets the therapist's player level for loyalty 2, but reputation 0 does not.
        player.getData(ModAttachments.REPUTATION.get()).setXp(ReputationData.xpForLevel(13));
        buy(player, "therapist", CAR_KIT, 1);
        assertEquals(0, count(player, ModItems.CAR_FIRST_AID_KIT.get()));
        assertEquals(20000, StashWallet.count(stash(player)));

        player.getData(ModAttachments.TRADER_REPUTATION.get()).setReputation("therapist", 0.6f);
        buy(player, "therapist", CAR_KIT, 1);
        assertEquals(1, count(player, ModItems.CAR_FIRST_AID_KIT.get()));
        // Once both conditions hold the buy goes through: 20000 − 7000 = 13000.
        assertEquals(13000, StashWallet.count(stash(player)));
    }

    @Test
    void aBuyThatDoesNotFitInTheStashGivesTheMoneyBack() {
        ServerPlayer player = TestHost.join("TradeFull");
        GridInventory grid = stash(player);
        // Full stacks, so paying empties no cell the bandage could take.
        while (grid.addItem(new GridItem(RublesItem.create(1_000_000), 1, 1))) {
        }
        // The wallet total and the output log position are recorded, so only messages from this
        // one buy are checked below.
        long before = StashWallet.count(grid);
        int sent = TestHost.OUTPUT.size();

        // The stash cannot take the bandage, so the test expects the wallet back at its earlier
        // total and a stash_full payload sent to the player.
        buy(player, "therapist", BANDAGE, 1);
        assertEquals(before, StashWallet.count(grid));
        assertEquals(0, count(player, ModItems.BANDAGE.get()));
        assertTrue(TestHost.OUTPUT.subList(sent, TestHost.OUTPUT.size()).stream()
                .anyMatch(l -> l.startsWith("[payload] syvilor:stash_full")));
    }

    @Test
    void ammoIsBoughtInBulkAtTheUnitPriceAndSplitIntoStacks() {
        ServerPlayer player = TestHost.join("TradeAmmo");
        stash(player).addRubles(20000);
        Item round = ModItems.AMMO_9X19_PST.get();
        // Skier's row 2: 9x19 PST at 70 a round.
        buy(player, "skier", 2, 150);

        assertEquals(150, count(player, round));
        // 150 rounds at 70 each cost 10500, leaving 9500 of the 20000.
        assertEquals(20000 - 150 * 70, StashWallet.count(stash(player)));
        int maxStack = new ItemStack(round).getMaxStackSize();
        // Every stack must stay within the round's maximum stack size, so a quantity above that
        // size must be split across cells.
        assertTrue(stash(player).getItems().stream().map(p -> p.getItem().getStack())
                .filter(s -> s.is(round)).allMatch(s -> s.getCount() <= maxStack));
    }

    @Test
    void aSaleIsRefusedWholeWhenOneCellIsEmptyOrHoldsWhatTheTraderDoesNotBuy() {
        ServerPlayer player = TestHost.join("TradeSellRules");
        put(player, 0, 0, new ItemStack(ModItems.BANDAGE.get()));
        put(player, 2, 0, new ItemStack(ModItems.BOLTS.get()));

        // The first sale includes the empty cell 5,5 and the second includes the bolts, which the
        // therapist does not buy. Both must be refused whole, so the bandage at 0,0 is never sold.
        sell(player, "therapist", new int[] { 0, 0 }, new int[] { 5, 5 });
        sell(player, "therapist", new int[] { 0, 0 }, new int[] { 2, 0 });

        assertEquals(1, count(player, ModItems.BANDAGE.get()));
        assertEquals(1, count(player, ModItems.BOLTS.get()));
        assertEquals(0, StashWallet.count(stash(player)));
    }

    @Test
    void wornGearSellsForItsRemainingDurabilityAndFullyWornGearNotAtAll() {
        ServerPlayer player = TestHost.join("TradeWorn");
        EquipmentBaseItem paca = (EquipmentBaseItem) ModItems.PACA.get();
        ItemStack halfWorn = new ItemStack(paca);
        paca.setCurrentDurability(halfWorn, paca.getMaxDurability() / 2);
        ItemStack broken = new ItemStack(paca);
        // Durability 0 makes the second vest fully worn.
        paca.setCurrentDurability(broken, 0);
        PlacedItem half = put(player, 0, 0, halfWorn);
        PlacedItem gone = put(player, 5, 0, broken);

        // Ragman buys body armour of this kind for 9000 when new.
        sell(player, "ragman", new int[] { gone.getGridX(), gone.getGridY() });
        // The broken vest is refused, so both vests remain.
        assertEquals(2, count(player, paca));
        sell(player, "ragman", new int[] { half.getGridX(), half.getGridY() });
        assertEquals(1, count(player, paca));
        // PACA's 100 points halve to 50, and 50 of 100 of the 9000 new price gives 4500.
        assertEquals(4500, StashWallet.count(stash(player)));
    }

    // A barter offer entry missing a field drops that offer only: the offer after it is still served.
    @Test
    void aMalformedBarterOfferDropsOnlyThatOffer() {
        // Boots the host before the barter config is used.
        TestHost.get();
        // The current config is saved as JSON so the finally block can restore it for the other
        // tests.
        String before = BarterConfigManager.toJson();
        try {
            // The first offer has only an id. Loading must still keep barter_kept, which follows
            // it.
            BarterConfigManager.loadFromJson("{\"offers\": [{\"id\": \"broken\"}, {\"id\": \"barter_kept\","
                    + " \"traderId\": \"therapist\", \"inputs\": [{\"itemId\": \"syvilor:bandage\", \"count\": 1}],"
                    + " \"outputItemId\": \"syvilor:tourniquet\", \"outputCount\": 1}]}");
            assertNotNull(BarterConfigManager.get("barter_kept"));
        } finally {
            BarterConfigManager.loadFromJson(before);
        }
    }
}
