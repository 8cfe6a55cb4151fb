package syvilor.quest;

import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.money.StashWallet;
import syvilor.network.quest.SyncQuestsPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashSync;
import syvilor.network.trade.SyncTraderRepPayload;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Event-bus subscribers that keep the {@link QuestProgress} attachment
 * in sync with the world: availability unlock and rotation, objective
 * tracking, and quest completion.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME)
public class QuestEvents {

    /** Refreshes availability and item objectives on login and syncs them to the client. */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players carry the attachments used below and can receive the sync packet.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
        // Availability runs first so rotated and unlocked entries exist before item counts are
        // applied; the single sync afterwards carries both changes.
        refreshAvailability(player, progress);
        refreshItemObjectives(player, progress);
        syncToClient(player, progress);
    }

    /**
     * Re-derives which quests are AVAILABLE for the player based on their
     * current level and rotates DAILY / WEEKLY quests. Called on login,
     * on dimension change, periodically from the server tick, and after
     * quest completion.
     */
    public static boolean refreshAvailability(ServerPlayer player, QuestProgress progress) {
        ReputationData levelProv = player.getData(ModAttachments.REPUTATION.get());
        // The level used for every unlock check is derived from reputation XP.
        int playerLevel = ReputationData.calculateLevel(levelProv.getXp());

        boolean added = false;

        // Uses |= rather than || so every rotation and unlock step still runs after an earlier one
        // reports a change.
        added |= rotate(progress, QuestCycle.DAILY, playerLevel);
        added |= rotate(progress, QuestCycle.WEEKLY, playerLevel);

        for (Quest quest : QuestData.getByCycle(QuestCycle.STORY)) {
            added |= unlockByLevel(progress, quest, playerLevel);
        }

        return added;
    }

    /**
     * Swaps out expired DAILY / WEEKLY quests. If the period has rolled
     * over, the quests of the cycle are removed and the newly drawn
     * quests (from {@link QuestRotation#currentSelection}) are unlocked
     * by level. Otherwise nothing happens and {@code false} is returned.
     */
    private static boolean rotate(QuestProgress progress, QuestCycle cycle, int playerLevel) {
        long period = cycle == QuestCycle.WEEKLY ? QuestRotation.currentWeek() : QuestRotation.currentDay();
        long last = cycle == QuestCycle.WEEKLY ? progress.getLastWeeklyWeek() : progress.getLastDailyDay();

        // The stored value starts at -1, and a missing saved key reads as 0. Neither matches a
        // current index, so the first check after creation always rotates.
        if (period == last) return false;

        // New period: clear whatever was active for this cycle.
        for (Quest q : QuestData.getByCycle(cycle)) {
            // Every quest of the cycle is dropped whatever its status. ACTIVE progress and
            // COMPLETED state from the old period are discarded.
            progress.remove(q.id());
        }
        // Unlock the freshly drawn quests.
        for (String questId : QuestRotation.currentSelection(cycle)) {
            Quest q = QuestData.findById(questId);
            // Ids that QuestData cannot resolve are skipped.
            if (q != null) unlockByLevel(progress, q, playerLevel);
        }
        // The period is recorded even if no quest was drawn, so an empty pool does not retry every
        // check.
        if (cycle == QuestCycle.WEEKLY) {
            progress.setLastWeeklyWeek(period);
        } else {
            progress.setLastDailyDay(period);
        }
        // Reports a change on every rollover, even when nothing was drawn.
        return true;
    }

    /**
     * Creates the quest entry if absent (AVAILABLE or LOCKED depending on
     * the player's level), or promotes an existing LOCKED entry once the
     * level is reached. Returns {@code true} whenever an entry was created
     * or promoted.
     */
    private static boolean unlockByLevel(QuestProgress progress, Quest quest, int playerLevel) {
        boolean levelOk = playerLevel >= quest.requiredPlayerLevel();

        QuestProgress.QuestEntry existing = progress.get(quest.id());
        if (existing == null) {
            // getOrCreate marks a new entry AVAILABLE; the next line overrides that according to
            // the level.
            existing = progress.getOrCreate(quest.id());
            existing.setStatus(levelOk ? QuestProgress.Status.AVAILABLE
                    : QuestProgress.Status.LOCKED);
            return true;
        }
        // Promote a previously-locked quest once the level is reached.
        if (existing.getStatus() == QuestProgress.Status.LOCKED && levelOk) {
            existing.setStatus(QuestProgress.Status.AVAILABLE);
            return true;
        }
        return false;
    }

    /** Check whether the player is currently inside a raid dimension. */
    public static boolean isInRaid(ServerPlayer player) {
        return RaidGameplayEvents.isRaidDimension(player.level());
    }

    /**
     * Throttle counter for the server tick: item objectives are polled
     * every 20 server ticks.
     */
    private static int questTicks = 0;

    /** Polls item objectives for every player once per second. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // One static counter serves every server in the JVM. Example: ticks 20, 40 and 60 run the
        // body and ticks 1 to 19 return early.
        if (++questTicks % 20 != 0) return;   // once per second
        // Daily / weekly rotation is checked every 600 ticks (30 seconds) — the period
        // only rolls over when the day / week changes.
        boolean checkRotation = questTicks % 600 == 0;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
            // && skips the availability refresh between rotation checks, and |= makes the item
            // refresh run on every pass. A sync is sent only when something changed.
            boolean changed = checkRotation && refreshAvailability(player, progress);
            changed |= refreshItemObjectives(player, progress);
            if (changed) syncToClient(player, progress);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // No refresh or sync happens on entering a raid dimension, only on moving to a non-raid
        // one.
        if (isInRaid(player)) return;
        QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
        refreshAvailability(player, progress);
        refreshItemObjectives(player, progress);
        syncToClient(player, progress);
    }

    /**
     * Credits a kill to the player's active KILL_PMC or KILL_SCAV
     * objectives and syncs the result to the client.
     */
    public static void onKill(ServerPlayer killer, boolean isPmc) {
        QuestProgress progress = killer.getData(ModAttachments.QUESTS.get());
        // The empty target id does not matter for kill types, which ignore the id. The count is
        // not capped at the target, and a sync is sent even if no objective matched.
        incrementObjective(progress, isPmc ? QuestType.KILL_PMC : QuestType.KILL_SCAV, "", 1);
        syncToClient(killer, progress);
    }

    /**
     * Recomputes the progress of every {@link QuestType#FIND_ITEM} and
     * {@link QuestType#HANDOVER_ITEM} objective from the player's current
     * stash (capped at the target count). Unlike {@link #onKill} this is
     * idempotent, so it can be called repeatedly to reflect live stash changes.
     *
     * @return {@code true} if any quest's progress changed and needs resync
     */
    public static boolean refreshItemObjectives(ServerPlayer player, QuestProgress progress) {
        GridInventory stash = stashOf(player);
        // Without a stash nothing changes.
        if (stash == null) return false;

        Map<String, Integer> counts = countByItemId(stash);
        boolean changed = false;

        for (String questId : progress.getActiveQuestIds()) {
            Quest quest = QuestData.findById(questId);
            if (quest == null) continue;
            QuestProgress.QuestEntry entry = progress.get(questId);
            if (entry == null) continue;

            for (int i = 0; i < quest.objectives().size(); i++) {
                QuestObjective obj = quest.objectives().get(i);
                if (obj.type() != QuestType.FIND_ITEM && obj.type() != QuestType.HANDOVER_ITEM) continue;
                // Progress follows the stash both ways, so removing items lowers it again. The
                // same stash items count toward every quest that asks for them.
                int have = Math.min(counts.getOrDefault(obj.targetId(), 0), obj.targetCount());
                if (entry.getObjectiveProgress(i) != have) {
                    entry.setProgress(i, have);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Removes the {@link QuestType#HANDOVER_ITEM} items a quest needs from the
     * player's stash. Call only when every objective already reports complete.
     *
     * @return {@code false} if the stash no longer holds enough (nothing removed)
     */
    public static boolean consumeHandoverItems(ServerPlayer player, Quest quest) {
        GridInventory stash = stashOf(player);
        if (stash == null) return false;

        // All handover objectives are checked before anything is removed, so a shortfall leaves
        // the stash untouched.
        Map<String, Integer> counts = countByItemId(stash);
        for (QuestObjective obj : quest.objectives()) {
            if (obj.type() != QuestType.HANDOVER_ITEM) continue;
            if (counts.getOrDefault(obj.targetId(), 0) < obj.targetCount()) return false;
        }
        for (QuestObjective obj : quest.objectives()) {
            if (obj.type() != QuestType.HANDOVER_ITEM) continue;
            removeFromStash(stash, obj.targetId(), obj.targetCount());
        }
        return true;
    }

    private static GridInventory stashOf(ServerPlayer player) {
        StashData stashData = player.getData(ModAttachments.STASH.get());
        return stashData != null ? stashData.getStash() : null;
    }

    /**
     * Map of item id → count, restricted to items carrying the
     * {@link ModDataComponents#IN_RAID} marker. Stash items unmarked were
     * not earned in a raid and must not advance item objectives.
     */
    private static Map<String, Integer> countByItemId(GridInventory stash) {
        Map<String, Integer> counts = new HashMap<>();
        for (PlacedItem placed : stash.getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.isEmpty() || !isFoundInRaid(stack)) continue;
            // Stacks of the same item are summed. Example: stacks of 3 and 2 sticks give 5.
            counts.merge(itemIdOf(stack), stack.getCount(), Integer::sum);
        }
        return counts;
    }

    /** Whether a stack carries the Found-in-Raid marker. */
    public static boolean isFoundInRaid(ItemStack stack) {
        // A stack without the component counts as not found in raid.
        return stack.getOrDefault(ModDataComponents.IN_RAID.get(), false);
    }

    /** Removes up to {@code amount} matching, Found-in-Raid items from the stash. */
    private static void removeFromStash(GridInventory stash, String itemId, int amount) {
        int remaining = amount;
        // Iterates over a copy because emptied stacks are removed from the stash list during the
        // loop.
        for (PlacedItem placed : new ArrayList<>(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (stack.isEmpty() || !isFoundInRaid(stack) || !itemIdOf(stack).equals(itemId)) continue;
            // Example: to remove 5 from stacks of 3 and 4, the first stack empties and is removed,
            // and the second shrinks to 2.
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
            if (stack.isEmpty()) stash.removeItem(placed);
        }
    }

    private static String itemIdOf(ItemStack stack) {
        // Uses the registry id string in namespace:path form, the same format that targetId is
        // compared against.
        return stack.getItem().builtInRegistryHolder().key().location().toString();
    }

    private static void incrementObjective(QuestProgress progress, QuestType type,
                                            String targetId, int amount) {
        for (String questId : progress.getActiveQuestIds()) {
            Quest quest = QuestData.findById(questId);
            if (quest == null) continue;
            QuestProgress.QuestEntry entry = progress.get(questId);
            if (entry == null) continue;

            for (int i = 0; i < quest.objectives().size(); i++) {
                QuestObjective obj = quest.objectives().get(i);
                // For item types, only objectives with an empty target or a matching id are
                // credited. Other types credit every objective of that type. Progress is not
                // capped.
                if (obj.type() == type) {
                    // Item objectives must match the target id; an empty targetId matches any item
                    if (type != QuestType.FIND_ITEM && type != QuestType.HANDOVER_ITEM
                            || obj.targetId().isEmpty()
                            || obj.targetId().equals(targetId)) {
                        entry.addProgress(i, amount);
                    }
                }
            }
        }
    }

    /** Whether every objective of the quest has reached its target count. */
    public static boolean objectivesMet(Quest quest, QuestProgress.QuestEntry entry) {
        for (int i = 0; i < quest.objectives().size(); i++) {
            // Unlike QuestEntry.isComplete, the status is ignored here. The progress array must be
            // at least as long as the objective list.
            if (entry.getProgressArray()[i] < quest.objectives().get(i).targetCount()) return false;
        }
        return true;
    }

    /**
     * Marks a quest as completed and grants its rewards — trader reputation,
     * player XP and roubles.
     */
    public static void completeQuest(ServerPlayer player, Quest quest, QuestProgress.QuestEntry entry) {
        // Rewards are granted before the status change. The XP reward can raise the level, which
        // the availability refresh below then uses to unlock LOCKED quests. This method neither
        // removes handover items nor sends the quest sync.
        grantRewards(player, quest);
        entry.setStatus(QuestProgress.Status.COMPLETED);
        player.sendSystemMessage(Component.translatable(
                "message.syvilor.quest.completed",
                quest.displayName()));

        // Re-evaluate availability – completing a quest may unlock others.
        QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
        refreshAvailability(player, progress);
    }

    /**
     * Grants quest rewards: trader reputation, player XP and roubles.
     */
    private static void grantRewards(ServerPlayer player, Quest quest) {
        QuestReward reward = quest.reward();

        // Reputation and XP are only added when positive.
        if (reward.reputationGain() > 0) {
            TraderReputationData traderRep = player.getData(ModAttachments.TRADER_REPUTATION.get());
            traderRep.addReputation(quest.traderId(), reward.reputationGain());
        }

        if (reward.xpGain() > 0) {
            ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
            rep.addXp(reward.xpGain());
        }

        // Roubles are deposited into the stash wallet. Any overflow the
        // stash cannot hold is reported to the player.
        if (reward.rublesGain() > 0) {
            var stashData = player.getData(ModAttachments.STASH.get());
            var stash = stashData != null ? stashData.getStash() : null;
            if (stash != null) {
                long leftover = StashWallet.deposit(stash, reward.rublesGain());
                StashSync.sendFull(player, stashData);
                if (leftover > 0) {
                    player.sendSystemMessage(Component.translatable(
                            "message.syvilor.quest.stash_full", leftover));
                }
            }
        }

        // Sync player reputation data to client
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // Both reputation syncs are sent on every completion, even when the reward gave nothing.
        PacketDistributor.sendToPlayer(player,
                SyncReputationPayload.from(reward.xpGain(), 0, rep));

        // Also sync trader reputation change
        TraderReputationData traderRep = player.getData(ModAttachments.TRADER_REPUTATION.get());
        // Sends the whole trader reputation map, not just the changed trader.
        PacketDistributor.sendToPlayer(player,
                new SyncTraderRepPayload(traderRep.getAll()));
    }

    /**
     * Sends the full quest state to the client.
     */
    public static void syncToClient(ServerPlayer player, QuestProgress progress) {
        // Always sends the full state, never a delta.
        PacketDistributor.sendToPlayer(player, SyncQuestsPayload.fromQuestProgress(progress));
    }
}
