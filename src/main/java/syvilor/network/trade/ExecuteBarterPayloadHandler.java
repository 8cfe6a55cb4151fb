/*
 * Runs a barter request from the client on the server, in the order plan, take, place, reward. The
 * offer, trader and trader level are checked first. Then the named stash cells are collected, and
 * an amount is planned for each stack against each input, with nothing changed yet. Only then are
 * inputs removed or shrunk, and the output placed into the same stash grid. If placement fails,
 * the inputs are restored and the player is told the stash is full. Reputation, XP and skill are
 * awarded only after success, followed by full syncs of the stash and reputation.
 */
package syvilor.network.trade;

import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.DogtagItem;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashFullPacket;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stash.StashData;
import syvilor.trade.BarterConfigManager;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Runs a barter server-side. As with trades, nothing from the client is trusted:
 *  - The offer exists and belongs to the named trader.
 *  - The player's level with that trader reaches the offer's minimum.
 *  - The stash cells the client names hold every input in the required amount.
 *  - The output fits in the stash; otherwise nothing is taken.
 */
public class ExecuteBarterPayloadHandler {

    public static void handle(ExecuteBarterPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // Only a server player has the stash and reputation data used below. Anything else
            // ends the handler.
            if (!(player instanceof ServerPlayer serverPlayer)) return;

            BarterConfigManager.BarterOffer offer = BarterConfigManager.get(payload.offerId());
            // This stops a client from running an offer through a trader it does not belong to.
            if (offer == null || !offer.traderId().equals(payload.traderId())) return;

            Optional<TraderData.Trader> maybe = TraderData.getAll().stream()
                    .filter(t -> t.id().equals(payload.traderId()))
                    .findFirst();
            if (maybe.isEmpty()) return;
            TraderData.Trader trader = maybe.get();

            // The stash grid is both where inputs are taken from and where the output is placed.
            StashData stash = serverPlayer.getData(ModAttachments.STASH.get());
            GridInventory grid = stash.getStash();

            ReputationData repData = serverPlayer.getData(ModAttachments.REPUTATION.get());
            TraderReputationData traderRepData = serverPlayer.getData(ModAttachments.TRADER_REPUTATION.get());

            if (offer.minLevel() > traderLevel(trader, repData, traderRepData)) return;

            // Cells of the same large item collapse into one entry. An empty cell rejects the
            // whole barter, as an empty cell rejects a sale.
            Set<PlacedItem> offered = new LinkedHashSet<>();
            // Each position is an x, y pair in the stash grid. Any number of positions may be
            // sent, and duplicates collapse in the set.
            for (int[] pos : payload.sourcePositions()) {
                PlacedItem occupant = grid.getItemAt(pos[0], pos[1]);
                if (occupant == null) return;
                offered.add(occupant);
            }

            // Plan how much each offered stack gives, input by input, before anything is changed.
            Map<PlacedItem, Integer> take = new HashMap<>();
            for (BarterConfigManager.BarterInput input : offer.inputs()) {
                // A count of zero or less still requires one item.
                int needed = Math.max(1, input.count());
                for (PlacedItem p : offered) {
                    if (needed <= 0) break;
                    ItemStack s = p.getItem().getStack();
                    if (!matches(input, s, serverPlayer)) continue;
                    // free subtracts the amount already reserved from this stack by earlier
                    // inputs, so one stack cannot pay for two inputs twice. For example, if input
                    // A needs 5 and the offered stacks hold 3 and 4, the plan takes 3 and then 2.
                    // An input B for the same item can then use only the remaining 2.
                    int free = s.getCount() - take.getOrDefault(p, 0);
                    if (free <= 0) continue;
                    int used = Math.min(free, needed);
                    take.merge(p, used, Integer::sum);
                    needed -= used;
                }
                // A short input rejects the barter here, while the stash is still untouched.
                if (needed > 0) return;
            }

            ItemStack output = BarterConfigManager.createOutputStack(offer.outputItemId(), offer.outputCount());
            // An output id that produces no item ends the barter before anything is taken.
            if (output.isEmpty()) return;

            // Inputs are taken first so their cells are free for the output. If the output still
            // does not fit, the inputs are put back exactly as they were.
            List<PlacedItem> removed = new ArrayList<>();
            Map<PlacedItem, Integer> oldCounts = new HashMap<>();
            for (Map.Entry<PlacedItem, Integer> e : take.entrySet()) {
                PlacedItem p = e.getKey();
                ItemStack s = p.getItem().getStack();
                // The count is recorded before any change, including for stacks about to be
                // removed, so rollback can restore every touched stack.
                oldCounts.put(p, s.getCount());
                // A stack used up in full is removed from the grid, which frees its cells for the
                // output. A partly used stack only shrinks in place.
                if (e.getValue() >= s.getCount()) {
                    grid.removeItem(p);
                    removed.add(p);
                } else {
                    s.shrink(e.getValue());
                }
            }

            List<PlacedItem> placed = new ArrayList<>();
            if (!placeOutput(grid, output, placed)) {
                // Rollback order matters. Output pieces come out first to free cells, then removed
                // inputs go back at their own recorded coordinates, then every count is reset.
                for (PlacedItem p : placed) grid.removeItem(p);
                for (PlacedItem p : removed) grid.placeItem(p);
                for (Map.Entry<PlacedItem, Integer> e : oldCounts.entrySet()) {
                    e.getKey().getItem().getStack().setCount(e.getValue());
                }
                StashFullPacket.send(serverPlayer, "barter");
                return;
            }

            // Barters count toward reputation by the estimated rouble value of the inputs.
            long repValue = BarterConfigManager.estimateRepValueRubles(offer);
            if (traderRepData != null) traderRepData.addTradeRublesTowardReputation(trader.id(), repValue);
            if (repData != null) {
                repData.addTradeRublesTowardReputation(repValue);
                repData.addXp(50); // flat XP bump for completing a transaction, as for trades
            }

            // Skill XP is awarded only on this success path, after the output has been placed.
            SkillManager.award(serverPlayer, Skill.CHARISMA, SkillXpRules.CHARISMA_PER_TRADE);
            // The whole stash is resent, because both removals and the new output may have changed
            // any cell.
            StashSync.sendFull(serverPlayer, stash);
            if (repData != null)
                PacketDistributor.sendToPlayer(serverPlayer, SyncReputationPayload.from(0, 0.0f, repData));
            if (traderRepData != null)
                PacketDistributor.sendToPlayer(serverPlayer, new SyncTraderRepPayload(traderRepData.getAll()));
        });
    }

    /**
     * Same rule as for trades: the lower of the level reached by player level (levelReq) and the
     * level reached by reputation with this trader (repReq), capped at the trader's max level.
     */
    private static int traderLevel(TraderData.Trader trader, ReputationData repData,
                                   TraderReputationData traderRepData) {
        // A player with no reputation data is treated as level 1.
        int pLevel = repData != null ? repData.getLevel() : 1;
        int levelFromXp = 1;
        int[] levelReq = trader.levelReq();
        // levelReq[i] is the player level needed for trader level i+2, and the loop stops at the
        // first unmet step. For example, with levelReq 5, 10, 15, maxLevel 4 and player level 12,
        // the loop reaches level 3 and breaks at 15. With maxLevel 3, it stops at i = 2 and also
        // gives 3.
        for (int i = 0; i < levelReq.length; i++) {
            if (i >= trader.maxLevel() - 1) break;
            if (pLevel >= levelReq[i]) {
                levelFromXp = i + 2;
            } else {
                break;
            }
        }
        levelFromXp = Math.min(levelFromXp, trader.maxLevel());

        float repVal = traderRepData != null ? traderRepData.getReputation(trader.id()) : 0.0f;
        // Reputation gives its own level, capped the same way. The lower of the two levels is
        // used, so both must be reached.
        int levelFromRep = Math.min(TraderReputationData.levelFromRep(repVal, trader.repReq()), trader.maxLevel());
        return Math.min(levelFromXp, levelFromRep);
    }

    /**
     * An ANY_DOGTAG input takes any dogtag; other inputs need the exact item. A minimum dogtag
     * level, when set, must be met by the dogtag's own level. Containers that still hold items
     * are never accepted.
     */
    private static boolean matches(BarterConfigManager.BarterInput input, ItemStack stack, ServerPlayer player) {
        // The contents check runs first, so a container holding items fails every input, even if
        // its item id matches.
        if (GroundContainerUtil.hasContents(stack, player.registryAccess())) return false;

        if (BarterConfigManager.isAnyDogtagInput(input.itemId())) {
            if (!DogtagItem.isDogtag(stack)) return false;
        } else {
            // The stack's registry id is compared with the input id after
            // BarterConfigManager.baseItemId is applied to it.
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (!id.equals(BarterConfigManager.baseItemId(input.itemId()))) return false;
        }

        if (input.minDogtagLevel() > 0) {
            if (!DogtagItem.isDogtag(stack)) return false;
            // A dogtag without a level component counts as level 0, so it fails any positive
            // minimum.
            return stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 0) >= input.minDogtagLevel();
        }
        return true;
    }

    /**
     * Places the output one stack per item for unstackables, or in max-size stacks otherwise. Each
     * success is appended to placed, so the caller can undo a partial result.
     */
    private static boolean placeOutput(GridInventory grid, ItemStack output, List<PlacedItem> placed) {
        // For example, an output of 70 with a max stack size of 64 is placed as 64 and then 6. An
        // unstackable output of 3 becomes three stacks of 1.
        int maxStack = Math.max(1, output.getMaxStackSize());
        int remaining = output.getCount();
        while (remaining > 0) {
            int count = Math.min(remaining, maxStack);
            // Each piece is a separate copy, so pieces placed in the grid do not share one stack
            // object.
            ItemStack placeStack = output.copy();
            placeStack.setCount(count);

            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(placeStack);
            GridItem gridItem = new GridItem(placeStack, size.width(), size.height());
            PlacedItem spot = placeFirstAvailable(grid, gridItem);
            // Returning here leaves earlier pieces in the grid. They are listed in placed so the
            // caller can remove them.
            if (spot == null) return false;
            placed.add(spot);
            remaining -= count;
        }
        return true;
    }

    private static PlacedItem placeFirstAvailable(GridInventory grid, GridItem item) {
        // The scan goes row by row and then column by column, so the item goes at the first
        // top-left cell where it fits. Only its unrotated footprint is tried.
        for (int row = 0; row < grid.getHeight(); row++) {
            for (int col = 0; col < grid.getWidth(); col++) {
                if (!grid.canPlace(item, col, row)) continue;
                PlacedItem p = new PlacedItem(item, col, row);
                // The scan stops at the first cell where canPlace succeeds. If placeItem still
                // refuses the item there, the whole placement fails without trying further cells.
                return grid.placeItem(p) ? p : null;
            }
        }
        return null;
    }
}
