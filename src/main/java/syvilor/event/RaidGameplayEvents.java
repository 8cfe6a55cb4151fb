/*
 * Runs a raid on the server from start to end. startTeamRaid picks an instance and a zone,
 * teleports the group and fills the per-player maps for zone, teammates and extraction progress.
 * The tick handler and resendRaidState read those maps, and endRaid empties them again. A running
 * timer in RaidTimerHandler is what the code treats as being in a raid: it gates the tick handler
 * and the death handler, and endRaid drops it. Each player tick counts down while the player
 * stands in an available extraction and ends in extract. Both loss paths wipe gear through
 * PlayerEvents, record an outcome and a 0.0 reputation multiplier, then call endRaid. Loot maps
 * are keyed by instance dimension and cleared only by clearLootState.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.money.StashWallet;
import syvilor.network.death.DeathInfoPayload;
import syvilor.network.extraction.ExtractionListPayload;
import syvilor.network.extraction.ExtractionNamePayload;
import syvilor.network.extraction.ExtractionSyncPayload;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.raid.ShowEndedRaidPayload;
import syvilor.network.raid.TeamSyncPayload;
import syvilor.network.reputation.SyncRaidHistoryPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.raid.ExtractionAvailability;
import syvilor.raid.ExtractionPoint;
import syvilor.raid.ExtractionRequirement;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidKillTracker;
import syvilor.raid.RaidMaps;
import syvilor.raid.RaidZone;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The raid itself: starting it (alone or as a team), which dimensions count as raids, which loot
 * containers were seeded and searched, the extraction countdown, and the three ways a raid ends
 * here (extracted, missing in action, killed). Abandoning a raid is ExitRaidPayloadHandler's.
 */
@EventBusSubscriber(modid = "syvilor")
public class RaidGameplayEvents {

    /**
     * The dimension that extract teleports into; if the server has no such level, the player stays
     * where they are.
     */
    public static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone"));

    /** Safe-zone arrival point, the same one the exit and admin paths use. */
    private static final double SAFE_X = -328.0, SAFE_Y = 71.0, SAFE_Z = -203.0;

    /** Outcome codes kept in the raid history (5, left, is written by ExitRaidPayloadHandler). */
    public static final int OUTCOME_SURVIVED = 1;
    public static final int OUTCOME_KILLED = 2;
    public static final int OUTCOME_MIA = 3;

    /** Horizontal and vertical reach of an extraction zone around its point. */
    private static final double EXTRACT_RADIUS = 4.0;
    /**
     * Height is measured from the point's block Y, not its centre, in both directions: a point at
     * Y 64 accepts players from Y 61 to 67.
     */
    private static final double EXTRACT_HEIGHT = 3.0;
    /**
     * The fee for MONEY_5000 points; it is withdrawn from the stash and quoted in the refusal
     * message.
     */
    private static final int MONEY_REQUIREMENT = 5000;

    /** Loot containers filled once per instance, and who has searched each. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> SEEDED = new ConcurrentHashMap<>();
    /**
     * The inner maps and sets are concurrent too and are created lazily on the first mark for that
     * instance and container.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Set<UUID>>> SEARCHED = new ConcurrentHashMap<>();

    /** The spawn zone of each raider, which decides their extractions; and their team. */
    private static final Map<UUID, RaidZone> PLAYER_ZONES = new ConcurrentHashMap<>();
    /**
     * Each raider's list holds the other members of the team, never the raider, and is sent as is
     * in TeamSyncPayload.
     */
    private static final Map<UUID, List<UUID>> PLAYER_TEAMS = new ConcurrentHashMap<>();

    /** A running extraction: the point and the ticks left to stand in it. */
    private record ExtractProgress(ExtractionPoint point, int ticksLeft) {}
    /**
     * At most one countdown per player. The entry is replaced every tick while it runs, and
     * removed on stepping out, on completion, at raid start and in endRaid.
     */
    private static final Map<UUID, ExtractProgress> EXTRACTING = new ConcurrentHashMap<>();

    // ─── Dimensions ───────────────────────────────────────────────────────────

    /** True for a map's source dimension and for its instances, e.g. syvilor:customs_2. */
    public static boolean isRaidDimension(Level level) {
        // Only the syvilor namespace counts. A path matches if it equals an ACTIVE map name or
        // starts with that name plus an underscore, so customs_2 matches customs but customsx does
        // not.
        ResourceLocation loc = level.dimension().location();
        if (!"syvilor".equals(loc.getNamespace())) return false;
        String path = loc.getPath();
        for (String map : RaidMaps.ACTIVE) {
            if (path.equals(map) || path.startsWith(map + "_")) return true;
        }
        return false;
    }

    /** The source dimension of a map. */
    public static ResourceKey<Level> getRaidKey(String mapName) {
        // The name is lowercased before it becomes the path, so Customs and customs give the same
        // key.
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", mapName.toLowerCase()));
    }

    // ─── Loot state ───────────────────────────────────────────────────────────

    public static boolean isContainerSeeded(ServerLevel level, BlockPos pos) {
        // An instance with no entry yet reads as not seeded instead of failing.
        Set<BlockPos> seeded = SEEDED.get(level.dimension());
        return seeded != null && seeded.contains(pos);
    }

    public static void markContainerSeeded(ServerLevel level, BlockPos pos) {
        // Marking the same container twice is harmless, since the set ignores duplicates.
        SEEDED.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet()).add(pos);
    }

    public static boolean hasPlayerSearched(ServerLevel level, BlockPos pos, UUID playerId) {
        Map<BlockPos, Set<UUID>> searched = SEARCHED.get(level.dimension());
        // With no searches recorded in this instance, nobody has searched anything.
        if (searched == null) return false;
        Set<UUID> players = searched.get(pos);
        return players != null && players.contains(playerId);
    }

    public static void markPlayerSearched(ServerLevel level, BlockPos pos, UUID playerId) {
        // Both levels are created on demand, so the first search in a fresh instance needs no
        // setup.
        SEARCHED.computeIfAbsent(level.dimension(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(pos, k -> ConcurrentHashMap.newKeySet())
                .add(playerId);
    }

    /** Forgets seeding and searches of an instance, so its next raid starts fresh. */
    public static void clearLootState(ResourceKey<Level> instanceKey) {
        // Dropping both entries is enough; the next marks rebuild them from scratch.
        SEEDED.remove(instanceKey);
        SEARCHED.remove(instanceKey);
    }

    // ─── Raid start ───────────────────────────────────────────────────────────

    public static void startRaidForPlayer(ServerPlayer player, MinecraftServer server, String mapName) {
        // A solo raid is a team of one, so it goes through the same filtering, instance choice and
        // spawn handling.
        startTeamRaid(List.of(player), server, mapName);
    }

    /**
     * Sends the whole group into one instance of the map, at one spawn of one zone: the instance
     * matchmaking chose for their match, else a free one. Members already in a raid are left out.
     */
    public static void startTeamRaid(List<ServerPlayer> players, MinecraftServer server, String mapName) {
        // The map is checked after lowercasing; a null or unknown name is reported to every
        // requested player and nobody moves.
        if (mapName == null || !RaidMaps.ACTIVE.contains(mapName.toLowerCase())) {
            for (ServerPlayer p : players) {
                p.sendSystemMessage(Component.literal("§c[Raid] Unknown map: " + mapName));
            }
            return;
        }
        String map = mapName.toLowerCase();
        List<ServerPlayer> team = new ArrayList<>();
        for (ServerPlayer p : players) {
            // Anyone with a running timer or already in a raid dimension is dropped silently, so a
            // raid can start with fewer members than asked; if none remain, nothing happens.
            if (!RaidTimerHandler.hasActiveTimer(p.getUUID()) && !isRaidDimension(p.level())) team.add(p);
        }
        if (team.isEmpty()) return;

        // Only the first remaining member is looked up in matchmaking. That instance is used only
        // if it belongs to the same map; otherwise any free instance of the map is taken.
        ResourceKey<Level> instanceKey = MatchmakingManager.getMatchedInstance(team.get(0).getUUID());
        if (instanceKey == null || !map.equals(RaidInstanceManager.getMapForInstance(instanceKey))) {
            instanceKey = RaidInstanceManager.getAvailableInstance(server, map);
        }
        // A missing key and an unloaded level both end with the same no-free-instance message.
        ServerLevel level = instanceKey != null ? server.getLevel(instanceKey) : null;
        if (level == null) {
            for (ServerPlayer p : team) {
                p.sendSystemMessage(Component.literal("§c[Raid] No free instance of " + map + ", try again later."));
            }
            return;
        }

        // Zone and spawn are drawn once for the whole group, so every member shares them; a map
        // without zones aborts with no message.
        RaidZone zone = pickZone(map);
        if (zone == null) return;
        BlockPos spawn = zone.getRandomSpawn();

        List<UUID> teamIds = new ArrayList<>();
        for (ServerPlayer p : team) teamIds.add(p.getUUID());

        for (int i = 0; i < team.size(); i++) {
            ServerPlayer p = team.get(i);
            UUID id = p.getUUID();
            // Members stand side by side, one block apart, around the spawn point.
            double offset = i - (team.size() - 1) / 2.0;
            // Offsets centre the group on the spawn along X only: a team of 3 gets -1, 0 and +1, a
            // team of 2 gets -0.5 and +0.5, and a solo player 0. Yaw is kept and pitch reset.
            p.teleportTo(level, spawn.getX() + 0.5 + offset, spawn.getY(), spawn.getZ() + 0.5, p.getYRot(), 0f);

            // The instance and dimension counters rise once per member, matching the per-player
            // lowering in endRaid and leaveInstance.
            RaidInstanceManager.playerEnteredInstance(instanceKey);
            RaidDimensionManager.playerEnteredRaid();
            RaidKillTracker.resetKills(id);
            PLAYER_ZONES.put(id, zone);
            // The list is the full team minus this member, so in a team of 3 each player stores
            // two mates.
            List<UUID> mates = new ArrayList<>(teamIds);
            mates.remove(id);
            PLAYER_TEAMS.put(id, mates);
            // Clears any countdown left over, so the new raid starts without one.
            EXTRACTING.remove(id);

            // The timer must exist before resendRaidState, because availableExtractions reads the
            // instance key from it.
            RaidTimerHandler.startTimer(p, map, instanceKey);
            resendRaidState(p);
            FriendPacketHandler.notifyFriends(p, true);
        }
    }

    /** One of the map's zones at random; zones are named after their map. */
    private static RaidZone pickZone(String map) {
        // A zone belongs to a map when its enum name starts with the upper-cased map name; one is
        // drawn uniformly, or null if there is none.
        List<RaidZone> zones = new ArrayList<>();
        for (RaidZone zone : RaidZone.values()) {
            if (zone.name().startsWith(map.toUpperCase())) zones.add(zone);
        }
        if (zones.isEmpty()) return null;
        return zones.get(ThreadLocalRandom.current().nextInt(zones.size()));
    }

    /** Sends the extraction list and the teammates again, e.g. after a reconnect. */
    public static void resendRaidState(ServerPlayer player) {
        UUID id = player.getUUID();
        // The client reads each entry as "name|available" and lists the zone's closed points too.
        List<String> names = new ArrayList<>();
        // Each of the zone's points is flagged by whether it appears in this player's available
        // list, so a closed point is sent as its name followed by |false.
        List<ExtractionPoint> available = availableExtractions(id);
        RaidZone zone = PLAYER_ZONES.get(id);
        if (zone != null) {
            for (ExtractionPoint point : zone.getExtractions()) names.add(point.getDisplayName() + "|" + available.contains(point));
        }
        // A player with no zone gets an empty extraction list, and a player with no team an empty
        // list of mates.
        PacketDistributor.sendToPlayer(player,
                new ExtractionListPayload(names),
                new TeamSyncPayload(PLAYER_TEAMS.getOrDefault(id, List.of())));
    }

    private static List<ExtractionPoint> availableExtractions(UUID playerId) {
        List<ExtractionPoint> points = new ArrayList<>();
        RaidZone zone = PLAYER_ZONES.get(playerId);
        if (zone == null) return points;
        // A point must be active, have uses left and be open in this player's instance; the key is
        // null when the player has no timer.
        ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(playerId);
        for (ExtractionPoint point : zone.getExtractions()) {
            if (point.isActive() && point.getRemainingUses() > 0
                    && ExtractionAvailability.isAvailable(instanceKey, point)) {
                points.add(point);
            }
        }
        return points;
    }

    // ─── Extraction ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Players without a timer, outside a raid dimension or dying return early without touching
        // any stored countdown.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        if (!RaidTimerHandler.hasActiveTimer(id) || !isRaidDimension(player.level()) || player.isDeadOrDying()) {
            return;
        }

        ExtractionPoint inside = null;
        // When points overlap, the first available one in the zone's order wins.
        for (ExtractionPoint point : availableExtractions(id)) {
            if (isInside(player, point)) {
                inside = point;
                break;
            }
        }

        ExtractProgress progress = EXTRACTING.get(id);
        if (inside == null) {
            if (progress != null) {
                // Stepping out resets the countdown.
                EXTRACTING.remove(id);
                // The client's name label and progress are reset only if a countdown was actually
                // running.
                PacketDistributor.sendToPlayer(player, new ExtractionNamePayload(""), new ExtractionSyncPayload(0f));
            }
            return;
        }
        // Entering a point, or moving straight into another one (compared by identity), starts a
        // fresh countdown of extract time times 20 ticks; for example, 8 seconds gives 160 ticks.
        if (progress == null || progress.point() != inside) {
            progress = new ExtractProgress(inside, Math.round(inside.getExtractTime() * 20));
            PacketDistributor.sendToPlayer(player, new ExtractionNamePayload(inside.getDisplayName()));
        }
        // A 160-tick countdown stores 159 on its first tick and finishes on the 160th tick in the
        // zone, when ticksLeft reaches 0.
        int ticksLeft = progress.ticksLeft() - 1;
        if (ticksLeft > 0) {
            EXTRACTING.put(id, new ExtractProgress(inside, ticksLeft));
            // Progress goes out every fifth tick, in seconds: 155 ticks left is sent as 7.75.
            if (ticksLeft % 5 == 0) {
                PacketDistributor.sendToPlayer(player, new ExtractionSyncPayload(ticksLeft / 20f));
            }
            return;
        }
        // The countdown is removed before the requirement check. A player who cannot pay and stays
        // put starts a full new countdown on the next tick and is refused again at its end.
        EXTRACTING.remove(id);
        PacketDistributor.sendToPlayer(player, new ExtractionNamePayload(""), new ExtractionSyncPayload(0f));
        if (!meetsRequirement(player, inside)) {
            player.sendSystemMessage(Component.literal("§c[Raid] " + inside.getDisplayName()
                    + " requires " + MONEY_REQUIREMENT + " roubles."));
            return;
        }
        // A use is spent only once the requirement has passed, right before the raid ends.
        inside.consumeUse();
        extract(player);
    }

    private static boolean isInside(ServerPlayer player, ExtractionPoint point) {
        BlockPos pos = point.getPosition();
        // Distance is taken on X and Z from the block centre, a cylinder of radius 4: offsets of 3
        // and 2 give 13, within 16, so the player is inside.
        double dx = player.getX() - (pos.getX() + 0.5);
        double dz = player.getZ() - (pos.getZ() + 0.5);
        return dx * dx + dz * dz <= EXTRACT_RADIUS * EXTRACT_RADIUS
                && Math.abs(player.getY() - pos.getY()) <= EXTRACT_HEIGHT;
    }

    /** Paid extractions take their fee from the roubles in the player's stash when the countdown ends. */
    private static boolean meetsRequirement(ServerPlayer player, ExtractionPoint point) {
        // Only the money requirement is in use by any point; the others are never met.
        ExtractionRequirement req = point.getRequirement();
        // NONE passes without touching the stash.
        if (req == ExtractionRequirement.NONE) return true;
        if (req != ExtractionRequirement.MONEY_5000) return false;
        // Checking and paying are one call here; a false result from withdraw refuses the
        // extraction.
        return StashWallet.withdraw(player.getData(ModAttachments.STASH).getStash(), MONEY_REQUIREMENT);
    }

    // ─── Raid end ─────────────────────────────────────────────────────────────

    /**
     * Survived: the raid XP is kept in full, the player goes back to the safe zone with their gear
     * and the client shows the end screen. The body is reset when that screen closes.
     */
    public static void extract(ServerPlayer player) {
        // Counters, history and the perception award are updated while the raid state still
        // exists; history and reputation are then pushed to the client.
        ReputationData rep = player.getData(ModAttachments.REPUTATION);
        rep.incrementRaidCount();
        rep.incrementRaidSurvivedCount();
        rep.recordRaidOutcome(OUTCOME_SURVIVED);
        SkillManager.award(player, Skill.PERCEPTION, SkillXpRules.PERCEPTION_PER_RAID);
        SyncRaidHistoryPayload.send(player);
        // Survival applies 1.0 where both loss paths apply 0.0. The sync is sent after the
        // multiplier, so it carries the changed figure.
        rep.applyEndOfRaidMultiplier(1.0f);
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(rep.getRaidEarnedXp(), 0f, rep));
        RaidKillTracker.syncToClient(player);

        // endRaid drops the timer first, so later ticks ignore this player even before the
        // teleport. The body-reset mark is consumed later through takePendingBodyReset.
        endRaid(player);
        RaidTimerHandler.markPendingBodyReset(player.getUUID());

        // Without a safe-zone level the teleport is skipped, but the end screen and the message
        // still go out.
        ServerLevel safeZone = player.server.getLevel(SAFE_ZONE_KEY);
        if (safeZone != null) {
            player.teleportTo(safeZone, SAFE_X, SAFE_Y, SAFE_Z, 0, 0);
        }
        PacketDistributor.sendToPlayer(player, new ShowEndedRaidPayload());
        FriendPacketHandler.notifyFriends(player, true);
        player.sendSystemMessage(Component.literal("§a[Raid] Extracted. You survived the raid."));
    }

    /**
     * Time ran out: the player is missing in action and dies where they stand, leaving the gear on a
     * corpse while the player's instance is still held. After a late login it was let go (and may be
     * reset for the next raid), so the gear is just lost.
     */
    public static void missingInAction(ServerPlayer player) {
        BodyPartsHandler.stampDogtag(player, "-", "-");
        // The timer check must come before endRaid removes the timer. From the countdown it is
        // true and a corpse is left; from a late login the timer is already gone, so leaveCorpse
        // is false.
        PlayerEvents.wipeGearAndSpawnCorpse(player, player.damageSources().genericKill(), null,
                RaidTimerHandler.hasActiveTimer(player.getUUID()));
        ReputationData rep = player.getData(ModAttachments.REPUTATION);
        rep.incrementRaidCount();
        rep.recordRaidOutcome(OUTCOME_MIA);
        SyncRaidHistoryPayload.send(player);
        rep.applyEndOfRaidMultiplier(0.0f);
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(rep.getRaidEarnedXp(), 0f, rep));
        RaidKillTracker.syncToClient(player);

        // endRaid runs before kill. The death event that kill raises therefore finds no timer, and
        // onPlayerDeath returns without a second corpse or outcome.
        endRaid(player);
        // locationName runs after endRaid has dropped the timer, so it takes the current
        // dimension's path. The payload is sent while the player is still alive.
        PacketDistributor.sendToPlayer(player, new DeathInfoPayload("-", locationName(player), "-", 0.0, true));
        player.kill();
    }

    /** Killed in a raid: the gear stays on a corpse that names the killer, and the raid is over for the player. */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // This filters out deaths outside a raid and the death that missingInAction raises after
        // its endRaid.
        if (!RaidTimerHandler.hasActiveTimer(player.getUUID())) return;
        DamageSource source = event.getSource();
        // The killer is the source's entity only when it is a living entity; other sources pass
        // null.
        PlayerEvents.wipeGearAndSpawnCorpse(player, source,
                source.getEntity() instanceof LivingEntity killer ? killer : null, true);
        ReputationData rep = player.getData(ModAttachments.REPUTATION);
        rep.incrementRaidCount();
        rep.recordRaidOutcome(OUTCOME_KILLED);
        SyncRaidHistoryPayload.send(player);
        rep.applyEndOfRaidMultiplier(0.0f);
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(rep.getRaidEarnedXp(), 0f, rep));
        RaidKillTracker.syncToClient(player);
        endRaid(player);
    }

    /** Stops the timer and lets the instance know the player is gone. */
    private static void endRaid(ServerPlayer player) {
        UUID id = player.getUUID();
        // The key has to be read before stopTimerForPlayer, since it lives only in the timer. A
        // player without a timer skips the instance counters but still loses their zone, team and
        // countdown.
        ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(id);
        RaidTimerHandler.stopTimerForPlayer(player);
        if (instanceKey != null) {
            ServerLevel raidLevel = player.server.getLevel(instanceKey);
            if (raidLevel != null) {
                // The dimension manager is told only if the level is loaded; the instance manager
                // is told whenever a key exists.
                RaidDimensionManager.playerLeftRaid(raidLevel);
            }
            RaidInstanceManager.playerLeftInstance(instanceKey);
        }
        PLAYER_ZONES.remove(id);
        PLAYER_TEAMS.remove(id);
        EXTRACTING.remove(id);
    }

    /** The map name, for the end screen's location line. */
    private static String locationName(ServerPlayer player) {
        String map = RaidTimerHandler.getPlayerMapName(player.getUUID());
        // Uses the timer's map name if there is one, else the path of the dimension the player is
        // standing in.
        return map != null ? map : player.level().dimension().location().getPath();
    }
}
