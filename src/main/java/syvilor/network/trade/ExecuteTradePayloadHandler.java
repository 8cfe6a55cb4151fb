/*
 * Runs one buy or sell against a trader on the server, taking the trader from TraderData, money
 * and goods from the player's stash grid, and the trader level from the player's global level and
 * their reputation with that trader. A buy removes currency first and then places the goods. If
 * placement fails, it removes any stacks already placed and refunds the price. A sell collects the
 * distinct items under the requested cells, prices them all, removes them, and pays into the grid,
 * or drops the money at the player when the grid is full. Any failed check returns before anything
 * changes. Each completed trade then awards charisma XP and sends stash and reputation syncs back
 * to the client.
 */
package syvilor.network.trade;

import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.tool.DogtagItem;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashFullPacket;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stash.StashData;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Validates the trade server-side. Never trust the client — re-check:
 *  - Trader exists and still sells/buys what we asked for.
 *  - Player has the required level for that item.
 *  - For BUY: player has enough of the offer's currency AND there's space in the grid.
 *  - For SELL: source position holds an item matching one of this trader's offers.
 */
public class ExecuteTradePayloadHandler {

    public static void handle(ExecuteTradePayload payload, IPayloadContext context) {
        // The work is queued onto the main server thread so that the stash grid and player
        // attachments are only changed there, never on the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) return;

            // The trader is matched by id against the server's own list; an unknown id drops the
            // request and no reply is sent.
            Optional<TraderData.Trader> maybe = TraderData.getAll().stream()
                    .filter(t -> t.id().equals(payload.traderId()))
                    .findFirst();
            if (maybe.isEmpty()) return;
            TraderData.Trader trader = maybe.get();

            // Without a stash attachment or grid there is nothing to pay from or place into, so
            // the request is ignored.
            StashData stash = serverPlayer.getData(ModAttachments.STASH.get());
            if (stash == null) return;
            GridInventory grid = stash.getStash();
            if (grid == null) return;

            ReputationData repData = serverPlayer.getData(ModAttachments.REPUTATION.get());
            TraderReputationData traderRepData = serverPlayer.getData(ModAttachments.TRADER_REPUTATION.get());

            // Compute trader-specific level
            int pLevel = repData != null ? repData.getLevel() : 1;
            // Each levelReq threshold met, in order, unlocks level i+2, and the loop stops at the
            // first unmet one. For example, with levelReq {5, 10, 20}, maxLevel 4 and player level
            // 12, the result goes 2, then 3, then stops at 20, giving 3. The player stays at 1 if
            // the first threshold is not met.
            int levelFromXp = 1;
            int[] levelReq = trader.levelReq();
            int maxLevel = trader.maxLevel();
            for (int i = 0; i < levelReq.length; i++) {
                if (i >= maxLevel - 1) break;
                if (pLevel >= levelReq[i]) {
                    levelFromXp = i + 2;
                } else {
                    break;
                }
            }
            // Caps the level at maxLevel; the loop's break only limits how far it climbs, and it
            // never lowers the starting value of 1.
            levelFromXp = Math.min(levelFromXp, maxLevel);

            // Reputation-based level
            float repVal = traderRepData != null ? traderRepData.getReputation(payload.traderId()) : 0.0f;
            int levelFromRep = TraderReputationData.levelFromRep(repVal, trader.repReq());
            // Capped like the XP level. The effective level is the lower of the two, so raising
            // only global level or only trader reputation does not unlock higher offers.
            levelFromRep = Math.min(levelFromRep, maxLevel);

            // Use trader-specific reputation to gate purchases.
            int playerTraderLevel = Math.min(levelFromXp, levelFromRep);

            if (payload.isBuy()) {
                // Client chooses a specific offer index; the server verifies the player meets that
                // exact row's requirement. Ammo then expands that one SKU into up to requested qty.
                List<TraderData.Offer> sells = trader.sells();
                // The offer index is checked against the server's list of sells; an out-of-range
                // index is ignored silently.
                if (payload.offerIndex() < 0 || payload.offerIndex() >= sells.size()) return;
                TraderData.Offer offer = sells.get(payload.offerIndex());
                if (offer.minLevel() > playerTraderLevel) return; // player not high enough

                ItemStack bought = offer.createStack();
                // Only ammo honours the requested quantity, clamped to 1..999: a request of 0
                // becomes 1 and 5000 becomes 999. Every other item is bought one at a time,
                // whatever the client sent.
                int quantity = bought.getItem() instanceof AmmoItem
                        ? Math.max(1, Math.min(payload.quantity(), MAX_AMMO_BUY_QUANTITY))
                        : 1;
                // priceRubles is used as the unit price in offer.currency(), whatever that
                // currency is; for example, 40 rounds at 12 cost 480.
                int totalPrice = offer.priceRubles() * quantity;

                // Money is taken before anything is placed; if the player cannot afford it, the
                // grid is left unchanged and no reply is sent.
                if (!removeCurrency(grid, offer.currency(), totalPrice)) {
                    return;
                }

                // placedStacks records every spot filled so that a partial placement can be
                // undone.
                List<PlacedItem> placedStacks = new ArrayList<>();
                boolean placed = placeBoughtStacks(grid, bought, quantity, placedStacks);
                // On rollback the refund is added back as bills through addCurrency rather than
                // restoring the original currency stacks, then the client is told the stash is
                // full.
                if (!placed) {
                    for (PlacedItem placedStack : placedStacks) {
                        grid.removeItem(placedStack);
                    }
                    addCurrency(grid, offer.currency(), totalPrice);
                    StashFullPacket.send(serverPlayer, "trade_buy");
                    return;
                } else {
                    if (traderRepData != null) {
                        addTradeValueTowardTraderReputation(traderRepData, trader, offer.currency(), totalPrice);
                    }
                    if (repData != null) {
                        addTradeValueTowardReputation(repData, trader, offer.currency(), totalPrice);
                        repData.addXp(50); // flat XP bump for completing a transaction
                    }
                }
            } else {
                // SELL: source positions identify source items. A large item may occupy
                // several cells, so deduplicate the occupied PlacedItems before pricing.
                List<int[]> sourcePositions = new ArrayList<>();
                // sourcePositions ends up holding the requested cells that were empty, while
                // uniqueToRemove collects the items that occupy the others.
                List<PlacedItem> toRemove = new ArrayList<>();
                Set<PlacedItem> uniqueToRemove = new LinkedHashSet<>();
                // The LinkedHashSet folds repeated hits on one multi-cell item into one entry and
                // keeps first-seen order; for example, a 2x1 item clicked at (0,0) and (1,0) is
                // sold once.
                for (int[] pos : payload.sourcePositions()) {
                    int sx = pos[0];
                    int sy = pos[1];
                    PlacedItem occupant = grid.getItemAt(sx, sy);
                    if (occupant == null) {
                        sourcePositions.add(pos);
                        continue;
                    }
                    uniqueToRemove.add(occupant);
                }
                toRemove.addAll(uniqueToRemove);
                // One empty requested cell aborts the whole sale.
                if (!sourcePositions.isEmpty()) {
                    return;
                }
                if (toRemove.isEmpty()) return;

                int totalPrice = 0;
                TraderData.Currency payoutCurrency = null;
                for (PlacedItem p : toRemove) {
                    ItemStack sellStack = p.getItem().getStack();
                    // A container that still holds contents cannot be sold, and it aborts the
                    // whole sale.
                    if (GroundContainerUtil.hasContents(sellStack, serverPlayer.registryAccess())) {
                        return;
                    }

                    // The first buy offer whose item matches is used; an item this trader does not
                    // buy aborts the sale.
                    TraderData.Offer sellOffer = sellOffer(trader, sellStack);
                    if (sellOffer == null) return;
                    // Every item in one sale must pay out in the same currency; a mix aborts the
                    // sale before anything is removed.
                    if (payoutCurrency == null) {
                        payoutCurrency = sellOffer.currency();
                    } else if (payoutCurrency != sellOffer.currency()) {
                        return;
                    }

                    int itemPrice;
                    // Dogtags are priced by DogtagItem. Firearms are scaled by weapon durability,
                    // so a base of 10000 at 0.75 gives 7500. Equipment with a durability is scaled
                    // by current/max, so 40/80 on a base of 2000 gives 1000.
                    if (sellStack.getItem() instanceof DogtagItem) {
                        itemPrice = DogtagItem.getSellPrice(sellStack, sellOffer.priceRubles());
                    } else if (sellStack.getItem() instanceof FirearmItem gun) {
                        itemPrice = Math.max(0, Math.round(sellOffer.priceRubles() * gun.getWeaponDurability(sellStack)));
                    } else if (sellStack.getItem() instanceof EquipmentBaseItem equipment
                            && equipment.getMaxDurability() > 0) {
                        itemPrice = Math.max(0, Math.round(sellOffer.priceRubles()
                                * ((float) equipment.getCurrentDurability(sellStack) / (float) equipment.getMaxDurability())));
                    } else {
                        itemPrice = sellOffer.priceRubles();
                    }
                    // A worn item that prices at zero aborts the entire sale rather than being
                    // given away.
                    if (itemPrice <= 0) return;
                    // The unit price is multiplied by the stack count, with a minimum of 1; for
                    // example, 30 rounds at 5 each add 150.
                    totalPrice += itemPrice * Math.max(1, sellStack.getCount());
                }

                // Items are only removed after every item has passed validation, so any earlier
                // abort leaves the grid untouched.
                for (PlacedItem p : toRemove) {
                    grid.removeItem(p);
                }

                if (totalPrice <= 0) return;
                // If the grid cannot take the money, it is dropped at the player as one currency
                // stack and a stash-full notice is sent; the sale still stands.
                if (!addCurrency(grid, payoutCurrency, totalPrice)) {
                    serverPlayer.drop(createCurrencyStack(payoutCurrency, totalPrice), true);
                    StashFullPacket.send(serverPlayer, "trade_payout");
                }
                if (traderRepData != null) {
                    addTradeValueTowardTraderReputation(traderRepData, trader, payoutCurrency, totalPrice);
                }
                if (repData != null) {
                    addTradeValueTowardReputation(repData, trader, payoutCurrency, totalPrice);
                    // Global XP is 25 per distinct item sold, not per unit in a stack.
                    repData.addXp(25 * toRemove.size());
                }
            }

            // Only completed trades reach this point, since every failure returns earlier, so
            // charisma is awarded once per trade on both paths.
            SkillManager.award(serverPlayer, Skill.CHARISMA, SkillXpRules.CHARISMA_PER_TRADE);
            // A full stash sync and both reputation syncs are sent so the client shows the changed
            // money, items and levels.
            StashSync.sendFull(serverPlayer, stash);
            if (repData != null)
                PacketDistributor.sendToPlayer(serverPlayer,
                        SyncReputationPayload.from(0, 0.0f, repData));
            if (traderRepData != null) {
                PacketDistributor.sendToPlayer(serverPlayer,
                        new SyncTraderRepPayload(traderRepData.getAll()));
            }
        });
    }

    /**
     * Matches on item type only, ignoring stack data, and returns the first match in
     * trader.buys(), or null if there is none.
     */
    private static TraderData.Offer sellOffer(TraderData.Trader trader, ItemStack stack) {
        for (TraderData.Offer o : trader.buys()) {
            if (stack.getItem() == o.item().get()) {
                return o;
            }
        }
        return null;
    }

    /**
     * Upper bound for one ammo purchase; it also bounds the number of stacks placeBoughtStacks may
     * create.
     */
    private static final int MAX_AMMO_BUY_QUANTITY = 999;

    /**
     * Global reputation counts rouble trades with any trader, and USD trades only with the trader
     * whose id is "peacekeeper"; EUR never counts. Zero or negative amounts are ignored.
     */
    private static void addTradeValueTowardReputation(
            ReputationData repData, TraderData.Trader trader,
            TraderData.Currency currency, int amount) {
        if (amount <= 0) return;
        if (currency == TraderData.Currency.RUB) {
            repData.addTradeRublesTowardReputation(amount);
        } else if (currency == TraderData.Currency.USD && "peacekeeper".equals(trader.id())) {
            repData.addTradeUsdTowardReputation(amount);
        }
    }

    /**
     * Applies the same currency rules as the global version, but credits the value to this
     * trader's own reputation entry.
     */
    private static void addTradeValueTowardTraderReputation(
            TraderReputationData traderRepData, TraderData.Trader trader,
            TraderData.Currency currency, int amount) {
        if (amount <= 0) return;
        if (currency == TraderData.Currency.RUB) {
            traderRepData.addTradeRublesTowardReputation(trader.id(), amount);
        } else if (currency == TraderData.Currency.USD && "peacekeeper".equals(trader.id())) {
            traderRepData.addTradeUsdTowardReputation(trader.id(), amount);
        }
    }

    /**
     * Splits the purchase into stacks of the ammo's max stack size, or single items for everything
     * else; for example, 150 rounds with a max of 60 become 60, 60 and 30. Each spot is appended
     * to placed so the caller can undo it, and it stops with false at the first stack that does
     * not fit.
     */
    private static boolean placeBoughtStacks(GridInventory grid, ItemStack bought, int quantity, List<PlacedItem> placed) {
        int maxStack = bought.getItem() instanceof AmmoItem ? bought.getMaxStackSize() : 1;
        int remaining = quantity;
        while (remaining > 0) {
            int count = Math.min(remaining, maxStack);
            ItemStack placeStack = bought.copy();
            placeStack.setCount(count);

            // Each stack's footprint comes from the size registry, so large items need a free
            // rectangle of that width and height.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(placeStack.getItem());
            GridItem gridItem = new GridItem(placeStack, size.width(), size.height());
            PlacedItem spot = placeFirstAvailable(grid, gridItem);
            if (spot == null) {
                return false;
            }
            placed.add(spot);
            remaining -= count;
        }
        return true;
    }

    /**
     * Scans row by row, left to right, and places the item at the first cell where canPlace
     * agrees. It returns null if the grid refuses there, without trying later cells, or if no cell
     * fits.
     */
    private static PlacedItem placeFirstAvailable(GridInventory grid, GridItem item) {
        int w = grid.getWidth();
        int h = grid.getHeight();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                if (!grid.canPlace(item, col, row)) continue;
                PlacedItem p = new PlacedItem(item, col, row);
                return grid.placeItem(p) ? p : null;
            }
        }
        return null;
    }

    // ---- Currency helpers ----

    private static boolean addCurrency(GridInventory g, TraderData.Currency c, int amt) {
        // Any currency other than USD and EUR, including RUB, is paid in roubles.
        return switch (c) {
            case USD -> g.addUsd(amt);
            case EUR -> g.addEur(amt);
            default -> g.addRubles(amt);
        };
    }

    private static ItemStack createCurrencyStack(TraderData.Currency c, int amt) {
        // Uses the same currency mapping as addCurrency, to build one dropped stack holding the
        // whole amount.
        return switch (c) {
            case USD -> USDItem.create(amt);
            case EUR -> EURItem.create(amt);
            default -> RublesItem.create(amt);
        };
    }

    /** Subtract the given amount of the trader's currency from grid-stored bills.
     *  Returns true if sufficient funds were available and removed. */
    private static boolean removeCurrency(GridInventory g, TraderData.Currency c, int amt) {
        // Uses the same mapping as addCurrency, so both sides of a trade handle a currency alike.
        return switch (c) {
            case USD -> removeUsd(g, amt);
            case EUR -> removeEur(g, amt);
            default -> removeRubles(g, amt);
        };
    }

    // ---- Rubles ----

    private static int countRubles(GridInventory g) {
        // Sums the amount component over every rouble bill in the grid; a bill without the
        // component counts as 0.
        int total = 0;
        for (PlacedItem p : g.getItems()) {
            ItemStack s = p.getItem().getStack();
            if (s.is(ModItems.RUB.get())) {
                total += s.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    /**
     * A request of zero or less succeeds without change. The total is checked first so a shortfall
     * removes nothing. Bills are then drained in grid order, and emptied ones are removed after
     * the loop. For example, bills of 300 and 500 paying 600 leave one bill of 200.
     */
    private static boolean removeRubles(GridInventory g, int amount) {
        if (amount <= 0) return true;
        if (countRubles(g) < amount) return false;
        List<PlacedItem> emptyStacks = new ArrayList<>();
        int remaining = amount;
        for (PlacedItem p : new ArrayList<>(g.getItems())) {
            if (remaining <= 0) break;
            ItemStack s = p.getItem().getStack();
            if (!s.is(ModItems.RUB.get())) continue;
            int cur = s.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            int take = Math.min(cur, remaining);
            cur -= take;
            remaining -= take;
            if (cur <= 0) emptyStacks.add(p);
            else s.set(ModDataComponents.RUB_AMOUNT.get(), cur);
        }
        for (PlacedItem empty : emptyStacks) g.removeItem(empty);
        return remaining <= 0;
    }

    // ---- USD ----

    private static int countUsd(GridInventory g) {
        // Sums the USD amount component across USD bills, the same way countRubles does.
        int total = 0;
        for (PlacedItem p : g.getItems()) {
            ItemStack s = p.getItem().getStack();
            if (s.is(ModItems.USD.get())) {
                total += s.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    /**
     * Follows removeRubles step for step, using the USD item and its amount component.
     */
    private static boolean removeUsd(GridInventory g, int amount) {
        if (amount <= 0) return true;
        if (countUsd(g) < amount) return false;
        List<PlacedItem> emptyStacks = new ArrayList<>();
        int remaining = amount;
        for (PlacedItem p : new ArrayList<>(g.getItems())) {
            if (remaining <= 0) break;
            ItemStack s = p.getItem().getStack();
            if (!s.is(ModItems.USD.get())) continue;
            int cur = s.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            int take = Math.min(cur, remaining);
            cur -= take;
            remaining -= take;
            if (cur <= 0) emptyStacks.add(p);
            else s.set(ModDataComponents.USD_AMOUNT.get(), cur);
        }
        for (PlacedItem empty : emptyStacks) g.removeItem(empty);
        return remaining <= 0;
    }

    // ---- EUR ----

    private static int countEur(GridInventory g) {
        // Sums the EUR amount component across EUR bills, the same way countRubles does.
        int total = 0;
        for (PlacedItem p : g.getItems()) {
            ItemStack s = p.getItem().getStack();
            if (s.is(ModItems.EUR.get())) {
                total += s.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    /**
     * Follows removeRubles step for step, using the EUR item and its amount component.
     */
    private static boolean removeEur(GridInventory g, int amount) {
        if (amount <= 0) return true;
        if (countEur(g) < amount) return false;
        List<PlacedItem> emptyStacks = new ArrayList<>();
        int remaining = amount;
        for (PlacedItem p : new ArrayList<>(g.getItems())) {
            if (remaining <= 0) break;
            ItemStack s = p.getItem().getStack();
            if (!s.is(ModItems.EUR.get())) continue;
            int cur = s.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            int take = Math.min(cur, remaining);
            cur -= take;
            remaining -= take;
            if (cur <= 0) emptyStacks.add(p);
            else s.set(ModDataComponents.EUR_AMOUNT.get(), cur);
        }
        for (PlacedItem empty : emptyStacks) g.removeItem(empty);
        return remaining <= 0;
    }
}
