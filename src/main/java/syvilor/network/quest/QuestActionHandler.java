/*
 * Applies a client's quest action on the server thread. The handler first resolves the quest by
 * id, refuses while the player is in a raid, refreshes availability and looks up the player's
 * entry; a missing quest or entry ends the work with no reply. Each action needs a specific
 * starting status: accept moves AVAILABLE to ACTIVE, abandon moves ACTIVE back to AVAILABLE and
 * zeroes progress, and turn-in needs ACTIVE, met objectives and consumed items. The final client
 * sync runs only after an action succeeds; every early return skips it.
 */
package syvilor.network.quest;

import syvilor.attachments.ModAttachments;
import syvilor.network.stash.StashSync;
import syvilor.quest.Quest;
import syvilor.quest.QuestData;
import syvilor.quest.QuestEvents;
import syvilor.quest.QuestProgress;
import syvilor.stash.StashData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Handles quest actions (accept, abandon, turn in) from the client and updates quest state on the server.
 */
public final class QuestActionHandler {

    private QuestActionHandler() {}

    public static void handle(QuestActionPacket packet, IPayloadContext context) {
        // enqueueWork moves the body onto the main server thread, so player attachments are read
        // and written there rather than on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;

            Quest quest = QuestData.findById(packet.questId());
            if (quest == null) return;

            if (QuestEvents.isInRaid(serverPlayer)) {
                serverPlayer.sendSystemMessage(Component.translatable("message.syvilor.quest.in_raid"));
                return;
            }

            QuestProgress progress = serverPlayer.getData(ModAttachments.QUESTS);
            // Availability is refreshed before the entry is read, so the status checks below see
            // the updated state.
            QuestEvents.refreshAvailability(serverPlayer, progress);
            QuestProgress.QuestEntry entry = progress.get(quest.id());
            if (entry == null) return;

            switch (packet.action()) {
                case QuestActionPacket.ACTION_ACCEPT -> {
                    if (entry.getStatus() != QuestProgress.Status.AVAILABLE) return;
                    entry.setStatus(QuestProgress.Status.ACTIVE);
                    serverPlayer.sendSystemMessage(Component.translatable(
                            "message.syvilor.quest.accepted", quest.displayName()));
                }
                case QuestActionPacket.ACTION_ABANDON -> {
                    if (entry.getStatus() != QuestProgress.Status.ACTIVE) return;
                    entry.setStatus(QuestProgress.Status.AVAILABLE);
                    // One counter is reset per objective of the quest definition; a quest with 3
                    // objectives gets indices 0, 1 and 2 set to 0.
                    for (int i = 0; i < quest.objectives().size(); i++) {
                        entry.setProgress(i, 0);
                    }
                    serverPlayer.sendSystemMessage(Component.translatable(
                            "message.syvilor.quest.abandoned", quest.displayName()));
                }
                case QuestActionPacket.ACTION_TURN_IN -> {
                    if (entry.getStatus() != QuestProgress.Status.ACTIVE) return;
                    // Item objective counts are refreshed right before objectivesMet, so the check
                    // does not rely on stale counts.
                    QuestEvents.refreshItemObjectives(serverPlayer, progress);
                    if (!QuestEvents.objectivesMet(quest, entry)) return;

                    // Consume delivery items
                    if (!QuestEvents.consumeHandoverItems(serverPlayer, quest)) return;

                    // Sync stash after item removal
                    StashData stashData =
                            serverPlayer.getData(ModAttachments.STASH);
                    // This runs only if consumeHandoverItems returned true; a false result returns
                    // earlier, with no stash sync and no completion.
                    StashSync.sendFull(serverPlayer, stashData);

                    QuestEvents.completeQuest(serverPlayer, quest, entry);
                    // This second refresh follows completion so that the progress map reflects the
                    // items just removed.
                    QuestEvents.refreshItemObjectives(serverPlayer, progress);
                }
                // Action codes outside the three constants end here and skip the sync.
                default -> { return; }
            }

            QuestEvents.syncToClient(serverPlayer, progress);
        });
    }
}
