// Stand-in for the host's MinecraftServer: only the members the mod calls, written from those callers.
// An integrated server over a run folder: levels by key, a player list, a tick counter and a task queue.
//
// Loader API (stand-in only):
//   MinecraftServer server = new MinecraftServer(runDir);      // makes the overworld
//   MinecraftServer.gameBus: the game IEventBus (NeoForge.EVENT_BUS); events the host posts go there
//   server.createLevel(key);                                   // more dimensions (raid instances)
//   server.getPlayerList().placeNewPlayer(new ServerPlayer(server, server.overworld(), "Name"));
//   server.setDedicated(true);                                 // acts as a dedicated server (multiplayer start)
//   server.tickServer();                                       // one tick: tasks, ServerTickEvent.Pre, levels, Post
//   server.saveAll();                                          // writes players' and levels' saved data
//   server.getPlayerList().remove(player);                     // logout: posts PlayerLoggedOutEvent, saves the player
//   server.getPlayerList().respawn(player, false);             // PERFORM_RESPAWN: returns the new ServerPlayer
//   ServerPlayer.messageSink / ServerGamePacketListenerImpl.packetSink, .disconnectSink: where chat and packets go
//   DefaultAttributes.putAll(map filled by EntityAttributeCreationEvent)
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /** The game event bus the host posts to (damage, death, join, ticks, login); null posts nothing. */
    public static IEventBus gameBus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;

    /** Posts the event on the game bus when one is set, and returns it. */
    public static <E extends Event> E postGameEvent(E event) {
        if (gameBus != null) gameBus.post(event);
        return event;
    }

    /** Where the world lives; read by the mod through reflection ("storageSource" / getWorldDir()). */
    public static class StorageAccess {
        private final Path worldDir;
        public StorageAccess(Path worldDir) { this.worldDir = worldDir; }
        public Path getWorldDir() { return worldDir; }
    }

    private final Path runDir;
    private final StorageAccess storageSource;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<UUID, Integer> permissions = new HashMap<>();
    private final Deque<Runnable> pendingTasks = new ArrayDeque<>();
    private RegistryAccess registryAccess = RegistryAccess.BUILTIN;
    private Thread serverThread = Thread.currentThread();
    private int runningTasks;
    private int tickCount;
    private boolean running = true;
    private boolean dedicated;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        this.storageSource = new StorageAccess(runDir.resolve("world"));
        try {
            Files.createDirectories(storageSource.getWorldDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        createLevel(Level.OVERWORLD);
    }

    public Path getRunDir() { return runDir; }
    public Path getWorldDir() { return storageSource.getWorldDir(); }
    public RegistryAccess registryAccess() { return registryAccess; }
    public void setRegistryAccess(RegistryAccess access) { this.registryAccess = access; }
    public boolean isDedicatedServer() { return dedicated; }
    /** Stand-in only: the server acts as a dedicated one (no client hosts it). */
    public void setDedicated(boolean dedicated) { this.dedicated = dedicated; }
    public boolean isRunning() { return running; }
    public void halt() { running = false; }

    // ---- levels
    /** Makes (or returns) the level for the key and registers it with this server. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    /**
     * Returns a snapshot copy, so a level created during a tick is first ticked on the next one.
     * The host returns a live view of its level map.
     */
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    // ---- players and permissions
    public PlayerList getPlayerList() { return playerList; }
    /**
     * Levels come only from the map that setProfilePermissions fills, and default to 0. The host
     * checks its operator list, and on an integrated server it gives the owner level 4.
     */
    public int getProfilePermissions(GameProfile profile) { return permissions.getOrDefault(profile.getId(), 0); }
    public void setProfilePermissions(UUID id, int level) { permissions.put(id, level); }

    // ---- ticking and tasks
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Queues the task; all queued tasks run at the start of the next tick (the tick number is not waited for). */
    public void tell(TickTask task) { synchronized (pendingTasks) { pendingTasks.add(task); } }

    /** Runs at once on the server thread outside a task, else queues for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread() && runningTasks == 0) task.run();
        else synchronized (pendingTasks) { pendingTasks.add(task); }
    }

    public void runAllTasks() {
        while (true) {
            Runnable r;
            synchronized (pendingTasks) { r = pendingTasks.poll(); }
            if (r == null) return;
            runningTasks++;
            try { r.run(); } finally { runningTasks--; }
        }
    }

    /** One server tick: pending tasks, ServerTickEvent.Pre, every level, ServerTickEvent.Post. */
    public void tickServer() {
        serverThread = Thread.currentThread();
        runAllTasks();
        tickCount++;
        // The haveTime supplier here is always true. The host passes its real check of the time
        // left in the tick.
        postGameEvent(new ServerTickEvent.Pre(() -> true, this));
        for (ServerLevel level : getAllLevels()) level.tick();
        postGameEvent(new ServerTickEvent.Post(() -> true, this));
    }

    /** Writes every online player's data and every level's saved data. */
    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : getAllLevels()) level.getDataStorage().save();
    }
}
