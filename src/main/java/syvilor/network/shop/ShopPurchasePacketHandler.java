/*
 * Checks and applies a client's shop purchase on the server. The packet's index picks a product
 * from a fixed list. The price comes out of BS coin stacks in the player's stash grid. The reward
 * is either an item placed in the stash or a larger stash, which also sets the hideout stash
 * module level. Coins are removed before anything is granted, and each failure after that refunds
 * them and resyncs stash and hideout to the client. Stash bundles and the 80-row bundle are
 * one-time purchases tracked by flags on StashData.
 */
package syvilor.network.shop;

import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.config.ShopConfigManager;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.currency.BScoinItem;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.stash.StashSync;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ShopPurchasePacketHandler {
    /**
     * Ceiling for rows granted through row expansions; applyStashHeight applies its own separate
     * cap of 194.
     */
    private static final int SHOP_STASH_MAX_HEIGHT = 80;

    private ShopPurchasePacketHandler() {}

    /**
     * Each factory fills one reward kind: an item with a count, an absolute targetStashHeight, or
     * a relative addStashRows; the unused fields stay null or zero. bsPurchasable false makes
     * handle refuse the product for BS coin whatever its configured price.
     */
    private record ShopProduct(
        String key,
        String name,
        int priceBs,
        Supplier<Item> item,
        int count,
        int targetStashHeight,
        int addStashRows,
        boolean bsPurchasable
    ) {}

    /**
     * The packet's productIndex is a position in this list, so reordering or inserting entries
     * changes what an index sent by the client buys. Prices here are defaults that
     * ShopConfigManager.priceBs can replace.
     */
    private static final List<ShopProduct> PRODUCTS = List.of(
        cashOnly("left_behind_edition", "Left Behind Edition", 0, ModItems.PILLBOX),
        cashOnly("prepare_for_extraction_edition", "Prepare for Extraction Edition", 0, ModItems.SCAVBACKPACK),
        cashOnly("edge_of_darkness_edition", "Edge of Darkness Edition", 0, ModItems.LUCKY_SCAV_JUNK_BOX),

        stashTarget("stash_bundle_80_80", "Stash Bundle 80/80", 10_500, 80),
        stashTarget("stash_bundle_60_80", "Stash Bundle 60/80", 8_100, 60),
        stashTarget("stash_bundle_40_80", "Stash Bundle 40/80", 5_550, 40),
        stashTarget("stash_bundle_20_80", "Stash Bundle 20/80", 2_850, 20),

        stashRows("stash_expansion_x4", "Stash Expansion x4", 600, 4),
        stashRows("stash_expansion_x2", "Stash Expansion x2", 300, 2),

        cashOnly("bs_coins_500", "500 BS Coins", 500, ModItems.BSCOIN),
        cashOnly("bs_coins_1100", "1,100 BS Coins", 1100, ModItems.BSCOIN),
        cashOnly("bs_coins_2300", "2,300 BS Coins", 2300, ModItems.BSCOIN),
        cashOnly("bs_coins_4000", "4,000 BS Coins", 4000, ModItems.BSCOIN),
        cashOnly("bs_coins_6000", "6,000 BS Coins", 6000, ModItems.BSCOIN),
        cashOnly("bs_coins_12500", "12,500 BS Coins", 12_500, ModItems.BSCOIN),

        product("founders_patch", "Founder's Patch", 500, ModItems.GOLD_SKULL_RING, 1)
    );

    private static ShopProduct product(String key, String name, int price, Supplier<Item> item, int count) {
        return new ShopProduct(key, name, price, item, count, 0, 0, true);
    }

    private static ShopProduct stashTarget(String key, String name, int price, int targetStashHeight) {
        return new ShopProduct(key, name, price, null, 0, targetStashHeight, 0, true);
    }

    private static ShopProduct stashRows(String key, String name, int price, int addStashRows) {
        return new ShopProduct(key, name, price, null, 0, 0, addStashRows, true);
    }

    /**
     * These entries have bsPurchasable false, so handle rejects them before any coins move, even
     * when the configured price is positive.
     */
    private static ShopProduct cashOnly(String key, String name, int price, Supplier<Item> item) {
        return new ShopProduct(key, name, price, item, 1, 0, 0, false);
    }

    /**
     * Every stash_bundle_ key also starts with stash_, so the max-bundle check in handle covers
     * bundles and row expansions alike.
     */
    private static boolean isStashBundle(ShopProduct product) {
        return product.key().startsWith("stash_bundle_");
    }

    private static boolean isStashMaxBundle(ShopProduct product) {
        return "stash_bundle_80_80".equals(product.key());
    }

    private static boolean isStashShopProduct(ShopProduct product) {
        return product.key().startsWith("stash_");
    }

    public static void handle(ShopPurchasePacket packet, IPayloadContext context) {
        // The work is queued through the context so that grid and attachment changes run on the
        // game thread rather than where the packet was received.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }

            // An out-of-range index, such as one from a client with a different product list, is
            // dropped without a message.
            if (packet.productIndex() < 0 || packet.productIndex() >= PRODUCTS.size()) {
                return;
            }

            ShopProduct product = PRODUCTS.get(packet.productIndex());
            if (!ShopConfigManager.enabled(product.key(), product.bsPurchasable())) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fสินค้านี้ถูกปิดขายอยู่"));
                return;
            }

            // A configured price of zero or less refuses the sale, so setting a price to 0 blocks
            // buying with coins.
            int priceBs = ShopConfigManager.priceBs(product.key(), product.priceBs());
            if (!product.bsPurchasable() || priceBs <= 0) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fสินค้านี้ซื้อด้วย BS coin ไม่ได้"));
                return;
            }

            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (stashData == null || stashData.getStash() == null) {
                return;
            }

            GridInventory stash = stashData.getStash();
            HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());

            // Once the 80/80 bundle is owned, every stash product, expansions included, is refused
            // before coins are taken.
            if (isStashShopProduct(product) && stashData.hasPurchasedShopStashMaxBundle()) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fคุณซื้อ Stash Bundle 80/80 ไปแล้ว"));
                return;
            }

            // Owning any one bundle blocks all bundles, including the 80/80 one.
            if (isStashBundle(product) && stashData.hasPurchasedShopStashBundle()) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fStash Bundle ซื้อได้แค่ครั้งเดียว"));
                return;
            }

            // Coins are taken before anything is granted; every failure branch below gives priceBs
            // back (see refundBsCoin).
            if (!removeBsCoin(stash, priceBs)) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fBS coin ไม่พอ"));
                return;
            }

            // Item rewards; on failure the coins are refunded
            if (product.targetStashHeight() <= 0 && product.addStashRows() <= 0) {
                ItemStack reward = new ItemStack(product.item().get(), Math.max(1, product.count()));
                // The grid footprint comes from the size registry, so a large item can fail to fit
                // even when many single cells are free.
                GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(reward.getItem());
                boolean added = stash.addItem(new GridItem(reward, size.width(), size.height()));
                if (!added) {
                    refundBsCoin(player, stash, priceBs);
                    player.sendSystemMessage(Component.literal("§c[Shop] §fStash เต็ม ไม่สามารถซื้อได้"));
                    syncPlayerStorage(player, stashData, hideout);
                    return;
                }

                syncPlayerStorage(player, stashData, hideout);
                player.sendSystemMessage(Component.literal("§a[Shop] §fซื้อ §e" + product.name() + " §fสำเร็จ"));
                return;
            }

            // Expansions must fit entirely under the ceiling: at height 78, x4 needs 4 rows but
            // only 2 remain, so it is refunded, while x2 fits and reaches 80.
            if (product.addStashRows() > 0 && (SHOP_STASH_MAX_HEIGHT - stash.getHeight()) < product.addStashRows()) {
                refundBsCoin(player, stash, priceBs);
                player.sendSystemMessage(Component.literal("§c[Shop] §fช่อง Stash ที่เหลือไม่พอสำหรับ " + product.name()));
                syncPlayerStorage(player, stashData, hideout);
                return;
            }

            // Bundles set an absolute height and expansions add rows capped at 80; for example, a
            // height of 50 plus x4 gives 54.
            int targetHeight = product.targetStashHeight() > 0
                ? product.targetStashHeight()
                : Math.min(SHOP_STASH_MAX_HEIGHT, stash.getHeight() + product.addStashRows());

            // A false result is refunded. Inside applyStashHeight, a bundle smaller than the
            // current stash is raised to the current height, so a purchase never shrinks the
            // stash.
            boolean upgraded = applyStashHeight(stashData, hideout, targetHeight);
            if (!upgraded) {
                refundBsCoin(player, stash, priceBs);
                player.sendSystemMessage(Component.literal("§c[Shop] §fStash ของคุณขนาดนี้อยู่แล้ว"));
                syncPlayerStorage(player, stashData, hideout);
                return;
            }

            // Flags are set only after the height change succeeded, so a refunded bundle purchase
            // leaves the player free to buy again.
            if (isStashBundle(product)) {
                if (isStashMaxBundle(product)) {
                    stashData.markShopStashMaxBundlePurchased();
                } else {
                    stashData.markShopStashBundlePurchased();
                }
            }
            syncPlayerStorage(player, stashData, hideout);

            player.sendSystemMessage(Component.literal("§a[Shop] §fซื้อ §e" + product.name() + " §fสำเร็จ"));
        });
    }

    /**
     * The stash is always sent; the hideout, when present, is sent as a full serialized snapshot
     * so the client sees the new module level.
     */
    private static void syncPlayerStorage(ServerPlayer player, StashData stashData, HideoutData hideout) {
        StashSync.send(player, stashData);
        if (hideout != null) {
            PacketDistributor.sendToPlayer(
                player,
                new SyncHideoutPacket(hideout.save(player.registryAccess()))
            );
        }
    }

    private static boolean applyStashHeight(StashData stashData, HideoutData hideout, int targetHeight) {
        // Clamps the target into the range from the current height up to 194; for example, a
        // target of 40 on a 60-row stash becomes 60.
        int normalizedTarget = Math.max(stashData.getStash().getHeight(), Math.min(194, targetHeight));
        boolean upgraded = stashData.setStashHeight(normalizedTarget);
        if (!upgraded) {
            return false;
        }

        // The level is computed from the height the stash actually has after the set, not from the
        // requested target.
        if (hideout != null) {
            hideout.setModuleLevel(
                HideoutModuleType.STASH,
                hideoutLevelForStashHeight(stashData.getStash().getHeight())
            );
        }
        return true;
    }

    // Level 1 up to 30 rows, then one level per 14 extra rows
    private static int hideoutLevelForStashHeight(int height) {
        if (height <= 30) return 1;
        // Example: 80 rows gives 50 extra rows, 50 / 14 ≈ 3.57, rounded up to 4, so level 5. That
        // result is then capped at the module's maximum level.
        int level = 1 + (int) Math.ceil((height - 30) / 14.0);
        return Math.max(1, Math.min(level, HideoutModuleType.STASH.getMaxLevel()));
    }

    /**
     * Sums the amount component over BS coin stacks in the stash; a coin stack without the
     * component counts as 0.
     */
    private static int countBsCoin(GridInventory stash) {
        int total = 0;
        for (PlacedItem item : stash.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ModItems.BSCOIN.get())) continue;
            total += stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
        }
        return total;
    }

    private static boolean removeBsCoin(GridInventory stash, int amount) {
        // A zero or negative amount succeeds without touching the stash.
        if (amount <= 0) return true;
        // Checking the total first means the loop below always finds enough coins and is never
        // left with a partial deduction.
        if (countBsCoin(stash) < amount) return false;

        List<PlacedItem> emptyStacks = new ArrayList<>();
        int remaining = amount;
        // Iterates a copy and removes emptied stacks afterwards, so the stash list is not changed
        // while it is being walked. Example: stacks of 300 and 500 paying 600 leave the first
        // stack removed and the second holding 200.
        for (PlacedItem item : new ArrayList<>(stash.getItems())) {
            if (remaining <= 0) break;

            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ModItems.BSCOIN.get())) continue;

            int current = stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            int take = Math.min(current, remaining);
            current -= take;
            remaining -= take;

            if (current <= 0) {
                emptyStacks.add(item);
            } else {
                stack.set(ModDataComponents.BS_COIN_AMOUNT.get(), current);
            }
        }

        for (PlacedItem item : emptyStacks) {
            stash.removeItem(item);
        }
        return remaining <= 0;
    }

    /**
     * Refunds arrive as new 1×1 stacks of at most 10,000 each: 12,500 becomes 10,000 + 2,500. A
     * stack that does not fit in the stash goes to the player's inventory, or is dropped at the
     * player if that is full too.
     */
    private static void refundBsCoin(ServerPlayer player, GridInventory stash, int amount) {
        while (amount > 0) {
            int stackAmount = Math.min(amount, 10_000);
            ItemStack stack = BScoinItem.create(stackAmount);
            // Refund stacks always take a 1×1 cell here, whatever size the registry gives coins.
            if (!stash.addItem(new GridItem(stack, 1, 1))) {
                player.getInventory().placeItemBackInInventory(stack);
            }
            amount -= stackAmount;
        }
    }
}
