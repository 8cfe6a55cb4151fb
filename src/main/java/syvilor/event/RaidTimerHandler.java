/*
 * Keeps one countdown per raider in TIMERS, lowers it every 20 server ticks and pushes the seconds
 * left to the client, handing over to RaidGameplayEvents.missingInAction at zero. Logout moves the
 * entry into DISCONNECTED with a wall-clock stamp, and login moves it back; the tick loop walks
 * only TIMERS, which is what freezes an offline timer. Grace expiry lowers the instance counters
 * through leaveInstance. A later login in a raid dimension then ends as missing in action. Other
 * classes test hasActiveTimer to decide whether a player is in a raid.
 */
package syvilor.event;

import syvilor.config.MatchConfig;
import syvilor.network.extraction.TimerSyncPayload;
import syvilor.network.raid.ShowRejoinOverlayPayload;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The raid clock of each player. A timer starts when the player enters a raid instance and
 * counts down once a second; the remaining time is sent to the player's HUD. At zero the player
 * is missing in action. A player who logs out mid-raid keeps the timer frozen for the
 * disconnect grace period; logging back in within it resumes the raid.
 */
@EventBusSubscriber(modid = "syvilor")
public class RaidTimerHandler {

    /** The running timer of one player. */
    private static final class RaidTimer {
        final String mapName;
        final ResourceKey<Level> instanceKey;
        /**
         * The total stays fixed from the start and survives reconnects, so elapsed time is always
         * measured from the original start; only remainingSeconds changes.
         */
        final int totalSeconds;
        int remainingSeconds;

        RaidTimer(String mapName, ResourceKey<Level> instanceKey, int totalSeconds, int remainingSeconds) {
            this.mapName = mapName;
            this.instanceKey = instanceKey;
            this.totalSeconds = totalSeconds;
            this.remainingSeconds = remainingSeconds;
        }
    }

    /** What is kept of a timer while its player is offline. */
    public record DisconnectedPlayerData(String mapName, ResourceKey<Level> instanceKey,
                                         int totalSeconds, int remainingSeconds,
                                         long disconnectedAtMs) {}

    /**
     * Logout and login move an entry from one of these maps to the other, and startTimer clears
     * any frozen entry.
     */
    private static final Map<UUID, RaidTimer> TIMERS = new ConcurrentHashMap<>();
    private static final Map<UUID, DisconnectedPlayerData> DISCONNECTED = new ConcurrentHashMap<>();
    /** Players whose body parts are reset on their next ResetBodyPartsPayload. */
    private static final Set<UUID> PENDING_BODY_RESET = ConcurrentHashMap.newKeySet();

    /**
     * One pass over the timers runs per 20 server ticks, about a second at the normal tick rate.
     */
    private static int tickCounter = 0;

    public static void startTimer(ServerPlayer player, String mapName, ResourceKey<Level> instanceKey) {
        // Total and remaining both start at the configured length.
        int total = MatchConfig.getDefaultRaidTimerSeconds();
        TIMERS.put(player.getUUID(), new RaidTimer(mapName, instanceKey, total, total));
        DISCONNECTED.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new TimerSyncPayload(total));
    }

    /** Drops the timer without any outcome; the caller handles leaving the instance. */
    public static void stopTimerForPlayer(ServerPlayer player) {
        TIMERS.remove(player.getUUID());
        // The client is sent 0 as the time left.
        PacketDistributor.sendToPlayer(player, new TimerSyncPayload(0));
    }

    public static boolean hasActiveTimer(UUID playerId) {
        return TIMERS.containsKey(playerId);
    }

    public static String getPlayerMapName(UUID playerId) {
        RaidTimer timer = TIMERS.get(playerId);
        return timer != null ? timer.mapName : null;
    }

    public static ResourceKey<Level> getPlayerInstanceKey(UUID playerId) {
        RaidTimer timer = TIMERS.get(playerId);
        return timer != null ? timer.instanceKey : null;
    }

    /** Seconds left, or 0 without a timer. */
    public static int getRaidTimeForPlayer(UUID playerId) {
        RaidTimer timer = TIMERS.get(playerId);
        return timer != null ? timer.remainingSeconds : 0;
    }

    /** Seconds since the raid started, or 0 without a timer. */
    public static int getRaidElapsedSeconds(UUID playerId) {
        RaidTimer timer = TIMERS.get(playerId);
        // Elapsed is total minus remaining: 600 total with 450 left gives 150.
        return timer != null ? timer.totalSeconds - timer.remainingSeconds : 0;
    }

    public static DisconnectedPlayerData getDisconnectedData(UUID playerId) {
        return DISCONNECTED.get(playerId);
    }

    /** Seconds of grace left for a disconnected player, never below 0. */
    public static int getDisconnectRemainingSeconds(UUID playerId) {
        DisconnectedPlayerData data = DISCONNECTED.get(playerId);
        if (data == null) return 0;
        // Integer division floors the result, so 4.9 seconds left reads as 4, and a negative
        // remainder is clamped to 0.
        long left = data.disconnectedAtMs() + MatchConfig.getDisconnectGraceMs() - System.currentTimeMillis();
        return (int) Math.max(0L, left / 1000L);
    }

    public static void clearDisconnected(UUID playerId) {
        DISCONNECTED.remove(playerId);
    }

    public static void markPendingBodyReset(UUID playerId) {
        PENDING_BODY_RESET.add(playerId);
    }

    /** True once per mark: the flag is cleared by reading it. */
    public static boolean takePendingBodyReset(UUID playerId) {
        // Set.remove returns whether the id was present, so a second call after a single mark
        // gives false.
        return PENDING_BODY_RESET.remove(playerId);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The counter is reset only once it reaches 20, so passes stay evenly spaced.
        if (++tickCounter < 20) return;
        tickCounter = 0;
        MinecraftServer server = event.getServer();

        // The loop walks a copy because missingInAction ends the raid, which removes the timer
        // from TIMERS mid-loop.
        for (Map.Entry<UUID, RaidTimer> entry : Map.copyOf(TIMERS).entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Offline timers are frozen in DISCONNECTED by the logout handler.
            if (player == null) continue;
            RaidTimer timer = entry.getValue();
            // Clamped at 0. The pass that reaches 0 sends 0 and calls missingInAction at once;
            // that removes the timer, so it fires only once.
            timer.remainingSeconds = Math.max(0, timer.remainingSeconds - 1);
            PacketDistributor.sendToPlayer(player, new TimerSyncPayload(timer.remainingSeconds));
            if (timer.remainingSeconds <= 0) {
                RaidGameplayEvents.missingInAction(player);
            }
        }

        // Grace ran out: the raid is lost and the instance no longer waits for the player.
        long now = System.currentTimeMillis();
        // Expired entries are removed through the iterator. A player who logs in afterwards finds
        // nothing here.
        Iterator<Map.Entry<UUID, DisconnectedPlayerData>> it = DISCONNECTED.entrySet().iterator();
        while (it.hasNext()) {
            DisconnectedPlayerData data = it.next().getValue();
            // The grace is measured in wall-clock time from the logout stamp, not in ticks.
            if (now - data.disconnectedAtMs() < MatchConfig.getDisconnectGraceMs()) continue;
            it.remove();
            leaveInstance(server, data.instanceKey());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The timer is removed, not copied, so the tick loop stops counting it while the player is
        // away.
        RaidTimer timer = TIMERS.remove(player.getUUID());
        if (timer == null) return;
        // The seconds left are frozen at their value at logout; the stamp only drives the grace
        // check.
        DISCONNECTED.put(player.getUUID(), new DisconnectedPlayerData(timer.mapName, timer.instanceKey,
                timer.totalSeconds, timer.remainingSeconds, System.currentTimeMillis()));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removing the entry consumes the frozen data, so it can be resumed only once.
        DisconnectedPlayerData data = DISCONNECTED.remove(player.getUUID());
        if (data != null) {
            // Back within the grace period: the frozen timer resumes where it stopped.
            TIMERS.put(player.getUUID(), new RaidTimer(data.mapName(), data.instanceKey(),
                    data.totalSeconds(), data.remainingSeconds()));
            // Zone and team were kept through the logout, so resendRaidState can rebuild the list;
            // the timer is restored first because that list reads its instance key.
            PacketDistributor.sendToPlayer(player, new ShowRejoinOverlayPayload());
            RaidGameplayEvents.resendRaidState(player);
            PacketDistributor.sendToPlayer(player, new TimerSyncPayload(data.remainingSeconds()));
            return;
        }
        // Still standing in a raid with no raid left to return to: the grace ran out.
        if (RaidGameplayEvents.isRaidDimension(player.level())) {
            // missingInAction finds no timer here, so no corpse is left and endRaid skips the
            // instance counters that leaveInstance already lowered when the grace ran out.
            RaidGameplayEvents.missingInAction(player);
        }
    }

    private static void leaveInstance(MinecraftServer server, ResourceKey<Level> instanceKey) {
        // A null key does nothing; otherwise the same two counters as in endRaid are lowered.
        if (instanceKey == null) return;
        ServerLevel raidLevel = server.getLevel(instanceKey);
        if (raidLevel != null) {
            RaidDimensionManager.playerLeftRaid(raidLevel);
        }
        RaidInstanceManager.playerLeftInstance(instanceKey);
    }
}
