/*
 * Pools copies of each raid map as separate dimensions, counts players per copy and restores a
 * copy to its source state after it empties. init copies each map's region and entity files into
 * INSTANCES_PER_MAP instance folders and builds the pool. getAvailableInstance hands out a loaded
 * copy with no players. playerEnteredInstance and playerLeftInstance keep the counts. A count
 * reaching zero queues a reset, and onServerTick runs it RESET_DELAY_TICKS later if the copy is
 * still empty. The reset discards leftovers, clears rolls and loot state, resets loot containers
 * in loaded chunks, purges leftovers from chunks that load later, and recopies the files.
 * Scheduling and resets do nothing until init has set the server.
 */
package syvilor.raid;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.matchmaking.MatchmakingManager;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@EventBusSubscriber(modid = "syvilor")
public class RaidInstanceManager {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Each map gets copies suffixed _1 through _3.
     */
    public static final int INSTANCES_PER_MAP = 3;

    /**
     * Maps a map name to its instance keys in creation order. getAvailableInstance scans them in
     * that order, so a lower suffix is handed out first.
     */
    private static final Map<String, java.util.List<ResourceKey<Level>>> INSTANCE_POOL = new ConcurrentHashMap<>();
    /**
     * Player count per instance. A missing key counts as 0.
     */
    private static final Map<ResourceKey<Level>, Integer> INSTANCE_PLAYER_COUNTS = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, String> INSTANCE_KEY_TO_MAP = new ConcurrentHashMap<>();
    /**
     * Instances whose current match began when the first player entered an empty copy. A key is
     * removed when the copy empties again.
     */
    private static final Set<ResourceKey<Level>> FRESH_INSTANCES = ConcurrentHashMap.newKeySet();
    /**
     * Instances that have been reset but may still hold saved leftovers in chunks that were not
     * loaded. onChunkLoad clears those chunks until a player enters.
     */
    private static final Set<ResourceKey<Level>> PURGING_INSTANCES = ConcurrentHashMap.newKeySet();

    /**
     * Set by init. While it is null, scheduleAutoReset and autoResetInstance return without doing
     * anything.
     */
    private static MinecraftServer currentServer;
    private static Path worldDir;

    /**
     * Any ItemEntity counts, so all items dropped on the ground are treated as leftovers.
     */
    private static boolean isRaidLeftover(net.minecraft.world.entity.Entity e) {
        return e instanceof syvilor.entity.GroundLootEntity
                || e instanceof syvilor.entity.ScavEntity
                || e instanceof syvilor.entity.CorpseEntity
                || e instanceof ItemEntity;
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!PURGING_INSTANCES.contains(level.dimension())) return;
        ChunkPos pos = event.getChunk().getPos();
        // Covers the whole chunk column. The max corner adds 1 so that the last block is inside
        // the box; chunk (0,0) spans x and z 0 to 16.
        AABB box = new AABB(
                pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX() + 1, level.getMaxBuildHeight(), pos.getMaxBlockZ() + 1);
        int removed = 0;
        for (net.minecraft.world.entity.Entity e :
                level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                        box, RaidInstanceManager::isRaidLeftover)) {
            e.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
            removed++;
        }
        if (removed > 0) {
            LOGGER.info("[RaidInstance] Purged {} leftover entities from chunk {} in {}",
                    removed, pos, level.dimension().location());
        }
    }

    /**
     * runAtTick is an absolute server tick count, not a delay.
     */
    private record ScheduledReset(ResourceKey<Level> instanceKey, long runAtTick) {}
    private static final java.util.List<ScheduledReset> PENDING_RESETS = new java.util.ArrayList<>();
    /**
     * Forty ticks is two seconds at the standard 20 ticks per second.
     */
    private static final int RESET_DELAY_TICKS = 40;

    public static void init(MinecraftServer server) {
        try {
            // Reads the server's private storageSource field by name and calls getWorldDir on it.
            // If either lookup fails, the path falls back to "." relative to the working
            // directory.
            java.lang.reflect.Field field = MinecraftServer.class.getDeclaredField("storageSource");
            field.setAccessible(true);
            Object storageAccess = field.get(server);
            java.lang.reflect.Method getWorldDir = storageAccess.getClass().getMethod("getWorldDir");
            worldDir = (Path) getWorldDir.invoke(storageAccess);
        } catch (Exception e) {
            LOGGER.warn("[RaidInstance] Cannot access world dir: {}", e.getMessage());
            worldDir = Path.of(".");
        }

        currentServer = server;

        for (String map : RaidMaps.ACTIVE) {
            java.util.List<ResourceKey<Level>> instances = new java.util.ArrayList<>();
            for (int i = 1; i <= INSTANCES_PER_MAP; i++) {
                // Map "customs" gives syvilor:customs_1 to customs_3. Lookups lowercase the
                // map name, so only lowercase names in RaidMaps.ACTIVE can be found.
                String keyStr = map + "_" + i;
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath("syvilor", keyStr));
                instances.add(key);
                INSTANCE_KEY_TO_MAP.put(key, map);
                // Copies at startup and overwrites existing .mca and .mcc files in the instance
                // folders. Stale files that are not in the source are kept.
                copyRegionFilesToInstance(map, key);
            }
            INSTANCE_POOL.put(map, instances);
        }
        LOGGER.info("[RaidInstance] Pool ready: {} instances", INSTANCE_POOL.values().stream().mapToInt(java.util.List::size).sum());
    }

    public static ResourceKey<Level> getAvailableInstance(MinecraftServer server, String mapName) {
        // The name is lowercased before lookup. An unknown map returns null.
        java.util.List<ResourceKey<Level>> instances = INSTANCE_POOL.get(mapName.toLowerCase());
        if (instances == null) return null;
        for (ResourceKey<Level> key : instances) {
            // Skips dimensions the server has not loaded and copies that have players. It returns
            // null when every copy is busy. An empty copy whose reset is still pending can be
            // returned.
            if (server.getLevel(key) == null) continue;
            if (INSTANCE_PLAYER_COUNTS.getOrDefault(key, 0) > 0) continue;
            return key;
        }
        return null;
    }

    public static void playerEnteredInstance(ResourceKey<Level> instanceKey) {
        // Entering stops purging, so chunks that load during the match keep the entities they
        // hold.
        PURGING_INSTANCES.remove(instanceKey);
        // The old count is read before merging, so only the entrant who takes a copy from 0 to 1
        // marks it fresh.
        int oldCount = INSTANCE_PLAYER_COUNTS.getOrDefault(instanceKey, 0);
        INSTANCE_PLAYER_COUNTS.merge(instanceKey, 1, Integer::sum);
        if (oldCount == 0) {
            FRESH_INSTANCES.add(instanceKey);
        }
    }

    public static void playerLeftInstance(ResourceKey<Level> instanceKey) {
        // Reaching zero ends the match and queues a reset. The count is clamped at 0, including
        // when no count was recorded.
        int count = INSTANCE_PLAYER_COUNTS.compute(instanceKey, (k, old) -> old == null ? 0 : Math.max(old - 1, 0));
        // Any result of 0 ends the match, even for a leave that had no matching enter.
        if (count <= 0) {
            FRESH_INSTANCES.remove(instanceKey);
            MatchmakingManager.removeActiveMatch(instanceKey);
            scheduleAutoReset(instanceKey);
        }
    }

    private static void scheduleAutoReset(ResourceKey<Level> instanceKey) {
        if (currentServer == null) return;
        // At most one pending reset per instance. A repeat call keeps the earlier run tick.
        for (ScheduledReset r : PENDING_RESETS) {
            if (r.instanceKey().equals(instanceKey)) return;
        }
        PENDING_RESETS.add(new ScheduledReset(instanceKey,
                currentServer.getTickCount() + RESET_DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Checked every tick. The list is usually empty, so the early return keeps that cheap.
        if (PENDING_RESETS.isEmpty()) return;
        long now = event.getServer().getTickCount();
        java.util.Iterator<ScheduledReset> it = PENDING_RESETS.iterator();
        while (it.hasNext()) {
            ScheduledReset r = it.next();
            if (now < r.runAtTick()) continue;
            it.remove();
            // The count is checked again because a player may have entered during the delay. In
            // that case the reset is dropped and not rescheduled.
            if (INSTANCE_PLAYER_COUNTS.getOrDefault(r.instanceKey(), 0) <= 0) {
                autoResetInstance(r.instanceKey());
            }
        }
    }

    public static boolean hasActivePlayers(ResourceKey<Level> instanceKey) {
        return INSTANCE_PLAYER_COUNTS.getOrDefault(instanceKey, 0) > 0;
    }

    public static int getPlayerCount(ResourceKey<Level> instanceKey) {
        return INSTANCE_PLAYER_COUNTS.getOrDefault(instanceKey, 0);
    }

    public static String getMapForInstance(ResourceKey<Level> instanceKey) {
        return INSTANCE_KEY_TO_MAP.get(instanceKey);
    }

    /**
     * Public and callable directly. It does nothing when the server is unset or the level is not
     * loaded.
     */
    public static void autoResetInstance(ResourceKey<Level> instanceKey) {
        if (currentServer == null) return;
        ServerLevel level = currentServer.getLevel(instanceKey);
        if (level == null) return;

        String mapName = INSTANCE_KEY_TO_MAP.get(instanceKey);
        String dimKey = instanceKey.location().toString();

        LOGGER.info("[RaidInstance] Auto-resetting instance: {}", dimKey);
        // Cleared so that the next match in this copy rolls extraction availability again.
        ExtractionAvailability.clear(instanceKey);
        // The counts are used only for the log line and do not affect which entities are removed.
        int scavCount = 0, corpseCount = 0, lootCount = 0, itemCount = 0;
        // snapshot iterate to avoid CME adding entities while looping
        java.util.List<net.minecraft.world.entity.Entity> entitiesSnapshot = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity e : level.getAllEntities()) entitiesSnapshot.add(e);
        for (net.minecraft.world.entity.Entity entity : entitiesSnapshot) {
            if (entity instanceof syvilor.entity.ScavEntity) scavCount++;
            if (entity instanceof syvilor.entity.CorpseEntity) corpseCount++;
            if (entity instanceof syvilor.entity.GroundLootEntity) lootCount++;
            if (entity instanceof net.minecraft.world.entity.item.ItemEntity) itemCount++;
        }
        LOGGER.info("[RaidInstance] Removing entities - scavs: {}, corpses: {}, groundLoot: {}, droppedItems: {}",
                scavCount, corpseCount, lootCount, itemCount);
        for (net.minecraft.world.entity.Entity entity : entitiesSnapshot) {
            if (isRaidLeftover(entity)) {
                entity.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
            }
        }
        // Added after loaded leftovers are removed, so chunks that load later are cleaned when
        // they load.
        PURGING_INSTANCES.add(instanceKey);
        syvilor.loot.GroundLootManager.resetForDimension(dimKey);
        syvilor.event.RaidGameplayEvents.clearLootState(instanceKey);
        // This call is not keyed by instance, so it clears attacker state everywhere.
        syvilor.event.BodyPartsHandler.clearAllLastAttackers();

        try {
            ServerChunkCache chunkCache = level.getChunkSource();
            if (chunkCache != null) {
                // Gets the chunk holders through the non-public ChunkMap.getChunks method. Only
                // chunks whose getChunkToSend is non-null have their loot containers reset. Any
                // failure is logged, and the file recopy still runs afterwards.
                java.lang.reflect.Method getChunksMethod = net.minecraft.server.level.ChunkMap.class.getDeclaredMethod("getChunks");
                getChunksMethod.setAccessible(true);
                Iterable<?> chunkHolders = (Iterable<?>) getChunksMethod.invoke(chunkCache.chunkMap);
                for (Object holderObj : chunkHolders) {
                    if (holderObj instanceof net.minecraft.server.level.ChunkHolder holder) {
                        net.minecraft.world.level.chunk.LevelChunk chunk = holder.getChunkToSend();
                        if (chunk != null) {
                            for (net.minecraft.world.level.block.entity.BlockEntity be : chunk.getBlockEntities().values()) {
                                if (be instanceof LootContainerBlockEntity container) {
                                    container.resetLoot();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[RaidInstance] Could not reset container loot: {}", e.getMessage());
        }

        // Deletes the files in this copy's region and entities folders, keeping the folders
        // themselves. It then copies the source map's files back in, for example from the customs
        // folder into the customs_2 folder.
        if (mapName != null && worldDir != null) {
            ResourceKey<Level> sourceKey = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("syvilor", mapName));
            Path sourcePath = DimensionType.getStorageFolder(sourceKey, worldDir);
            Path destPath = DimensionType.getStorageFolder(instanceKey, worldDir);
            deleteDirectoryContents(destPath.resolve("region"));
            deleteDirectoryContents(destPath.resolve("entities"));
            try {
                Files.createDirectories(destPath.resolve("region"));
                Files.createDirectories(destPath.resolve("entities"));
                copyMcafiles(sourcePath.resolve("region"), destPath.resolve("region"));
                copyMcafiles(sourcePath.resolve("entities"), destPath.resolve("entities"));
            } catch (IOException e) {
                LOGGER.error("[RaidInstance] Error re-copying region files", e);
            }
        }

        LOGGER.info("[RaidInstance] Instance {} reset complete.", dimKey);
    }

    private static void copyRegionFilesToInstance(String mapName, ResourceKey<Level> instanceKey) {
        // Returns without copying when the world folder is unknown or the source map folder does
        // not exist.
        if (worldDir == null) return;
        ResourceKey<Level> sourceKey = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", mapName));
        Path sourcePath = DimensionType.getStorageFolder(sourceKey, worldDir);
        Path destPath = DimensionType.getStorageFolder(instanceKey, worldDir);
        if (!Files.exists(sourcePath)) return;
        try {
            Files.createDirectories(destPath.resolve("region"));
            Files.createDirectories(destPath.resolve("entities"));
            copyMcafiles(sourcePath.resolve("region"), destPath.resolve("region"));
            copyMcafiles(sourcePath.resolve("entities"), destPath.resolve("entities"));
        } catch (IOException e) {
            LOGGER.warn("[RaidInstance] Copy error: {}", e.getMessage());
        }
    }

    public static boolean isFreshInstance(ResourceKey<Level> instanceKey) {
        return FRESH_INSTANCES.contains(instanceKey);
    }

    /**
     * Visits every block in the chunk column, which is 98,304 lookups for a height of 384. Any
     * block with a true OPEN property is set closed with flag 2, which sends the change to clients
     * without updating neighbours.
     */
    public static void closeDoorsInChunk(ServerLevel level, LevelChunk chunk) {
        int count = 0;
        ChunkPos cpos = chunk.getPos();
        int baseX = cpos.getMinBlockX();
        int baseZ = cpos.getMinBlockZ();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                for (int dy = level.getMinBuildHeight(); dy < level.getMaxBuildHeight(); dy++) {
                    BlockPos pos = new BlockPos(baseX + dx, dy, baseZ + dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
                        level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, false), 2);
                        count++;
                    }
                }
            }
        }
    }

    /**
     * Copies only .mca and .mcc files. Each file is placed directly in destDir by name, so files
     * from subfolders end up at the top level.
     */
    private static final class McaCopyVisitor extends SimpleFileVisitor<Path> {
        private final Path destDir;
        McaCopyVisitor(Path destDir) { this.destDir = destDir; }
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            String name = file.getFileName().toString();
            if (name.endsWith(".mca") || name.endsWith(".mcc")) {
                Files.copy(file, destDir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
            return FileVisitResult.CONTINUE;
        }
    }

    private static void copyMcafiles(Path sourceDir, Path destDir) throws IOException {
        // A missing source folder is skipped without an error.
        if (!Files.exists(sourceDir)) return;
        Files.walkFileTree(sourceDir, new McaCopyVisitor(destDir));
    }

    /**
     * Deletes files only. Directories stay in place.
     */
    private static final class FileDeleteVisitor extends SimpleFileVisitor<Path> {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            Files.delete(file);
            return FileVisitResult.CONTINUE;
        }
    }

    private static void deleteDirectoryContents(Path dir) {
        if (!Files.exists(dir)) return;
        // An IOException stops the walk part way through, is logged, and is not rethrown, so
        // callers go on to copying anyway.
        try { Files.walkFileTree(dir, new FileDeleteVisitor()); }
        catch (IOException e) { LOGGER.warn("[RaidInstance] Error deleting directory contents: {}", e.getMessage()); }
    }
}
