// Stand-in for the host's ServerLevel: only the members the mod calls, written from those callers.
// A server-side Level: knows its server, ticks its entities, keeps saved data in the run folder,
// and posts EntityJoinLevelEvent when an entity is added.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Set<Long> touchedChunks = new LinkedHashSet<>();
    private DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    /** Saved data of this level, kept under world/data (overworld) or world/dimensions/NS/PATH/data. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            Path dir = dimension().equals(Level.OVERWORLD) ? server.getWorldDir().resolve("data")
                    : server.getWorldDir().resolve("dimensions").resolve(dimension().location().getNamespace())
                        .resolve(dimension().location().getPath()).resolve("data");
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            dataStorage = new DimensionDataStorage(dir, registryAccess());
        }
        return dataStorage;
    }

    // ---- entities
    /** Posts EntityJoinLevelEvent; a cancelled event keeps the entity out. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this) entity.setLevel(this);
        EntityJoinLevelEvent event = MinecraftServer.postGameEvent(new EntityJoinLevelEvent(entity, this));
        if (event.isCanceled()) return false;
        return super.addFreshEntity(entity);
    }

    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }

    /** One tick: game time, then every entity in it (players included), then players touching entities. */
    public void tick() {
        gameTime++;
        for (Entity e : getAllEntities()) {
            if (e.isRemoved()) continue;
            e.tick();
        }
        // Touching runs here, after every entity has ticked, and spectators touch too. The host
        // does this in each player's aiStep and skips spectators.
        for (ServerPlayer p : players()) {
            if (!p.isAlive()) continue;
            AABB reach = p.getBoundingBox().inflate(1.0, 0.5, 1.0);
            for (Entity e : getEntitiesOfClass(Entity.class, reach)) if (e != p) e.playerTouch(p);
        }
    }

    /** Particles are not simulated; returns how many would have been sent (none). */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) { return 0; }

    // ---- chunks: the first use of a chunk loads it (posting ChunkEvent.Load); the chunk map lists them
    @Override public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = super.getChunk(x, z);
        // Posted once per chunk, with newChunk always true. The host passes whether the chunk was
        // just generated.
        if (touchedChunks.add(ChunkPos.asLong(x, z))) MinecraftServer.postGameEvent(new ChunkEvent.Load(chunk, this, true));
        return chunk;
    }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return super.setBlock(pos, state, flags);
    }

    /** Positions of the chunks this level has used (for the chunk map). */
    List<ChunkPos> touchedChunks() {
        List<ChunkPos> out = new ArrayList<>();
        for (long k : touchedChunks) out.add(new ChunkPos((int) k, (int) (k >>> 32)));
        return out;
    }

    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
