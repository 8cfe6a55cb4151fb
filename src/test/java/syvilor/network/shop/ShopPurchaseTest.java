/*
 * Tests the BS-coin shop by sending ShopPurchasePacket with a product index as a player whose
 * stash starts with one coin stack. Payment is read from the BS_COIN_AMOUNT component on coin
 * stacks, so coins sums amounts rather than stack counts. Purchases can add an item to the stash
 * or change the stash height and the hideout STASH module level. Refusals come back as chat lines
 * and must leave coins, items and height as they were or refund them in full. Each test uses fresh
 * players, so bundle limits start unused.
 */
package syvilor.network.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.hideout.HideoutModuleType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.currency.BScoinItem;
import syvilor.stash.StashData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Buying from the BS-coin shop: items and stash rows for stash coins, refused and refunded by its rules. */
class ShopPurchaseTest {

    // Positions in the shop's product list.
    private static final int BUNDLE_80 = 3;
    private static final int BUNDLE_60 = 4;
    private static final int BUNDLE_40 = 5;
    private static final int EXPANSION_X4 = 7;
    private static final int EXPANSION_X2 = 8;
    private static final int BS_COINS_500 = 9;
    /**
     * Together with the refusal test, which treats index 16 as unknown, this puts the patch at the
     * last valid position.
     */
    private static final int FOUNDERS_PATCH = 15;

    /**
     * Only makes player names unique across tests.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    /** Coin stacks are built before any player joins, so the host boots first. */
    @BeforeAll
    static void boot() {
        TestHost.get();
    }

    /** A fresh player whose stash holds this many BS coins in one stack. */
    private static ServerPlayer playerWithCoins(int coins) {
        ServerPlayer player = TestHost.join("Shopper" + PLAYERS.incrementAndGet());
        // The whole balance is one coin stack whose value lives in a component, and it takes one
        // 1×1 stash cell.
        assertTrue(stash(player).addItem(new GridItem(BScoinItem.create(coins), 1, 1)));
        return player;
    }

    private static StashData stashData(ServerPlayer player) {
        return player.getData(ModAttachments.STASH);
    }

    private static GridInventory stash(ServerPlayer player) {
        return stashData(player).getStash();
    }

    private static int coins(ServerPlayer player) {
        // Stacks without the amount component count as 0, and stack sizes are ignored.
        return stash(player).getItems().stream().map(p -> p.getItem().getStack())
                .filter(s -> s.is(ModItems.BSCOIN.get()))
                .mapToInt(s -> s.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0)).sum();
    }

    private static int count(ServerPlayer player, Item item) {
        // Counts placed entries, not stack sizes.
        return (int) stash(player).getItems().stream().filter(p -> p.getItem().getStack().is(item)).count();
    }

    private static List<String> buy(ServerPlayer player, int product) {
        // Captures only the lines produced by this purchase and copies them off the shared OUTPUT
        // list.
        int before = TestHost.OUTPUT.size();
        TestHost.sendAs(player, new ShopPurchasePacket(product));
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    @Test
    void coinsBuyAnItemIntoTheStashAndRowsThatRaiseTheHideoutStash() {
        ServerPlayer player = playerWithCoins(1200);

        List<String> sent = buy(player, FOUNDERS_PATCH);
        assertTrue(sent.contains("[chat] §a[Shop] §fซื้อ §eFounder's Patch §fสำเร็จ"), sent.toString());
        assertEquals(1, count(player, ModItems.GOLD_SKULL_RING.get()));
        // 1200 − 700 shows the patch costs 500 and delivers a GOLD_SKULL_RING.
        assertEquals(700, coins(player));

        sent = buy(player, EXPANSION_X2);
        // The x2 expansion costs 300 (700 → 400), and it raises both the stash height and the
        // hideout STASH module level, which is synced to the client.
        assertEquals(32, stash(player).getHeight());
        assertEquals(400, coins(player));
        assertEquals(2, player.getData(ModAttachments.HIDEOUT).getModuleLevel(HideoutModuleType.STASH));
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_hideout ")), sent.toString());
    }

    @Test
    void aPurchaseIsRefusedWithoutEnoughCoinsForCashOnlyProductsAndForUnknownProducts() {
        ServerPlayer player = playerWithCoins(499);

        List<String> sent = buy(player, FOUNDERS_PATCH);
        assertTrue(sent.contains("[chat] §c[Shop] §fBS coin ไม่พอ"), sent.toString());
        sent = buy(player, BS_COINS_500);
        assertTrue(sent.contains("[chat] §c[Shop] §fสินค้านี้ซื้อด้วย BS coin ไม่ได้"), sent.toString());
        // Indices -1 and 16 produce no output at all, not even a refusal line.
        assertTrue(buy(player, -1).isEmpty());
        assertTrue(buy(player, 16).isEmpty());

        // 499 is one short of the patch's 500, and neither refusal takes any coins.
        assertEquals(499, coins(player));
        assertEquals(0, count(player, ModItems.GOLD_SKULL_RING.get()));
        assertEquals(StashData.STARTING_HEIGHT, stash(player).getHeight());
    }

    @Test
    void onlyOneStashBundleIsSoldAndAfterTheFullBundleNoStashProductAtAll() {
        ServerPlayer player = playerWithCoins(20000);

        buy(player, BUNDLE_40);
        assertEquals(40, stash(player).getHeight());
        // A second bundle is refused even though 60 rows is larger than the 40 already bought.
        List<String> sent = buy(player, BUNDLE_60);
        assertTrue(sent.contains("[chat] §c[Shop] §fStash Bundle ซื้อได้แค่ครั้งเดียว"), sent.toString());
        assertEquals(40, stash(player).getHeight());
        buy(player, EXPANSION_X4);
        // The x4 expansion adds 4 rows on top of the 40, and the two purchases cost 5550 + 600 in
        // total.
        assertEquals(44, stash(player).getHeight(), "expansions are still sold after a smaller bundle");
        assertEquals(20000 - 5550 - 600, coins(player));

        ServerPlayer full = playerWithCoins(20000);
        buy(full, BUNDLE_80);
        assertEquals(80, stash(full).getHeight());
        sent = buy(full, EXPANSION_X2);
        assertTrue(sent.contains("[chat] §c[Shop] §fคุณซื้อ Stash Bundle 80/80 ไปแล้ว"), sent.toString());
        assertEquals(80, stash(full).getHeight());
        // The 80-row bundle costs 10500, and after it even the small x2 expansion is refused.
        assertEquals(20000 - 10500, coins(full));
    }

    @Test
    void anItemThatDoesNotFitAFullStashIsRefundedInFullEvenWhenTheCoinsFindNoCell() {
        // A full stash refuses the item and every coin comes back, past the stash where no cell is free.
        ServerPlayer player = playerWithCoins(1200);
        // Adds 1×1 bolts until addItem fails, so no cell is left beside the coin stack.
        while (stash(player).addItem(new GridItem(new ItemStack(ModItems.BOLTS.get()), 1, 1))) { }

        List<String> sent = buy(player, FOUNDERS_PATCH);
        assertTrue(sent.contains("[chat] §c[Shop] §fStash เต็ม ไม่สามารถซื้อได้"), sent.toString());
        int carried = player.getInventory().items.stream().filter(s -> s.is(ModItems.BSCOIN.get()))
                .mapToInt(s -> s.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0)).sum();
        // The refund may land partly in the player's own inventory when the stash has no cell for
        // it, so stash and carried coins together must come back to 1200.
        assertEquals(1200, coins(player) + carried);
    }

    @Test
    void anExpansionThatWouldPassEightyRowsIsRefundedAndATooSmallBundleTooWithoutUsingItUp() {
        ServerPlayer player = playerWithCoins(20000);
        // Starting at 78 rows means an x4 expansion would reach 82, past the 80-row limit.
        stashData(player).setStashHeight(78);

        List<String> sent = buy(player, EXPANSION_X4);
        assertTrue(sent.contains("[chat] §c[Shop] §fช่อง Stash ที่เหลือไม่พอสำหรับ Stash Expansion x4"), sent.toString());
        assertEquals(78, stash(player).getHeight());
        assertEquals(20000, coins(player));

        // A bundle no taller than the stash is refunded, and a bundle can still be bought after.
        sent = buy(player, BUNDLE_60);
        assertTrue(sent.contains("[chat] §c[Shop] §fStash ของคุณขนาดนี้อยู่แล้ว"), sent.toString());
        assertEquals(20000, coins(player));
        buy(player, BUNDLE_80);
        assertEquals(80, stash(player).getHeight());
        // The bundle is still available after that refusal: the 80-row bundle goes through at its
        // 10500 price.
        assertEquals(20000 - 10500, coins(player));
    }
}
