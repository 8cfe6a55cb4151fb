package syvilor.network.raid;

import syvilor.attachments.ModAttachments;
import syvilor.event.RaidTimerHandler;
import syvilor.medical.BodyPartHpData;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.medical.SyncBodyPartsPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for abandoning a raid.
 * Wipes all player gear, spawns a corpse, resets body parts, records the raid in
 * reputation stats with no XP retained, returns the player to the safe zone,
 * and sends them their stash.
 */
public class ExitRaidPayloadHandler {

    /**
     * Finishes a reset that handle flagged. It restores health and fresh body parts again, then
     * syncs them to the client.
     */
    public static void handleResetBodyParts(ResetBodyPartsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Checked before the flag is taken, so a request from a dead player leaves the flag
            // set for a later request.
            if (serverPlayer.isDeadOrDying()) {
                return;
            }

            // Only reset if the server flagged this player for a deferred reset
            if (!RaidTimerHandler.takePendingBodyReset(serverPlayer.getUUID())) {
                return;
            }

            BodyPartHpData fresh = new BodyPartHpData();
            serverPlayer.setData(ModAttachments.BODY_PARTS, fresh);
            serverPlayer.setHealth(serverPlayer.getMaxHealth());
            PacketDistributor.sendToPlayer(serverPlayer, SyncBodyPartsPacket.of(fresh));
        });
    }

    public static void handle(ExitRaidPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Guard: only allow if player actually has an active raid timer
            if (!RaidTimerHandler.hasActiveTimer(serverPlayer.getUUID())) {
                return;
            }

            // Guard: do nothing if the player is dead or dying
            if (serverPlayer.isDeadOrDying()) {
                return;
            }

            // Wipe all gear and spawn corpse
            syvilor.event.PlayerEvents.wipeGearAndSpawnCorpse(serverPlayer);

            // Reset body part data on the server and sync it to the client
            syvilor.medical.BodyPartHpData fresh = new syvilor.medical.BodyPartHpData();
            // Health and body parts are reset before the sync, so the packet carries the same
            // object that was stored.
            serverPlayer.setData(ModAttachments.BODY_PARTS, fresh);

            // Restore health
            serverPlayer.setHealth(serverPlayer.getMaxHealth());

            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                    serverPlayer, syvilor.network.medical.SyncBodyPartsPacket.of(fresh));

            // Mark for a deferred body-part reset (see handleResetBodyParts)
            RaidTimerHandler.markPendingBodyReset(serverPlayer.getUUID());

            // Sync kill history to the client
            syvilor.raid.RaidKillTracker.syncToClient(serverPlayer);

            // Record the abandoned raid in reputation stats and raid history
            syvilor.reputation.ReputationData rep = serverPlayer.getData(syvilor.attachments.ModAttachments.REPUTATION);
            // The history is synced only after the count, left count and outcome are recorded, so
            // the client sees this raid.
            rep.incrementRaidCount();
            rep.incrementRaidLeftCount();
            rep.recordRaidOutcome(5);
            syvilor.network.reputation.SyncRaidHistoryPayload.send(serverPlayer);

            rep.applyEndOfRaidMultiplier(0.0f); // 0% retention on abandon
            // Read after the zero multiplier is applied, so this is what the client gets as earned
            // raid XP.
            int totalRaidXp = rep.getRaidEarnedXp();
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer,
                    syvilor.network.reputation.SyncReputationPayload.from(totalRaidXp, 0f, rep));

            // Tell the raid level and instance that this player left
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> instanceKey =
                    RaidTimerHandler.getPlayerInstanceKey(serverPlayer.getUUID());
            // The instance key is preferred. The instance manager is notified only through this
            // path, and only when the level is loaded. The map-name fallback notifies just the
            // dimension manager.
            if (instanceKey != null) {
                net.minecraft.server.level.ServerLevel raidLevel = serverPlayer.server.getLevel(instanceKey);
                if (raidLevel != null) {
                    syvilor.raid.RaidDimensionManager.playerLeftRaid(raidLevel);
                    syvilor.raid.RaidInstanceManager.playerLeftInstance(instanceKey);
                }
            } else {
                String map = RaidTimerHandler.getPlayerMapName(serverPlayer.getUUID());
                if (map != null) {
                    net.minecraft.server.level.ServerLevel raidLevel = serverPlayer.server.getLevel(
                            syvilor.event.RaidGameplayEvents.getRaidKey(map));
                    if (raidLevel != null) {
                        syvilor.raid.RaidDimensionManager.playerLeftRaid(raidLevel);
                    }
                }
            }

            // Stop the timer first, then move the player to the lobby
            RaidTimerHandler.stopTimerForPlayer(serverPlayer);

            // Send player back to safe zone
            net.minecraft.server.level.ServerLevel safeZone = serverPlayer.server.getLevel(
                    syvilor.event.RaidGameplayEvents.SAFE_ZONE_KEY);
            // If the safe zone level is not loaded, the player is not moved, even though the timer
            // has already been stopped.
            if (safeZone != null) {
                serverPlayer.teleportTo(safeZone, -328.0, 71.0, -203.0, 0, 0);
            }

            // Notify friends that this player's status has changed
            FriendPacketHandler.notifyFriends(serverPlayer, true);

            // Sync stash back to client
            syvilor.stash.StashData stashData = serverPlayer.getData(ModAttachments.STASH);
            // The whole stash is sent as NBT, serialized with the player's registry access.
            PacketDistributor.sendToPlayer(serverPlayer,
                    new syvilor.network.stash.SyncStashPacket(
                            stashData.getStash().saveNBT(serverPlayer.registryAccess())));

            serverPlayer.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "\u00A7c[Abandoned] You abandoned the raid and lost your gear."));
        });
    }
}
