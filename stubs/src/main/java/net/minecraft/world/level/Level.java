// Stand-in for the host's Level: only the members the mod calls, written from those callers.
// Holds blocks, block entities and entities in plain maps; no physics, sound or particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;
    private float rainLevel, thunderLevel;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long t) { gameTime = t; }
    /**
     * Always null here; in the game a server-side level returns its running server.
     */
    public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public DamageSources damageSources() { return new DamageSources(registryAccess()); }
    /**
     * Fixed for every dimension here, while the game reads the height range from the dimension
     * type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    /**
     * The partial tick is ignored here; the game blends the previous and current rain level by it,
     * and does the same for thunder.
     */
    public float getRainLevel(float partial) { return rainLevel; }
    public float getThunderLevel(float partial) { return thunderLevel; }
    public void setRainLevel(float v) { rainLevel = v; }
    public void setThunderLevel(float v) { thunderLevel = v; }

    // ---- blocks
    private static BlockPos key(BlockPos pos) { return new BlockPos(pos.getX(), pos.getY(), pos.getZ()); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(key(pos));
        // Positions above or below the build height also give plain air here, where the game
        // returns void air.
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(key(pos)); }

    /**
     * The flags are ignored and true is always returned, so no neighbour updates or client sync
     * happen; the game returns false for a position outside the build height or for an unchanged
     * state.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos p = key(pos);
        BlockState before = getBlockState(p);
        if (state == null || state.isAir()) blocks.remove(p); else blocks.put(p, state);
        BlockEntity old = blockEntities.get(p);
        if (old != null && state != null && before.getBlock() == state.getBlock()) {
            old.setBlockState(state);
            return true;
        }
        if (old != null) removeBlockEntity(p);
        if (state != null && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = eb.newBlockEntity(p, state);
            if (be != null) setBlockEntity(be);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(key(be.getBlockPos()), be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(key(pos));
        if (old != null) old.setRemoved();
    }

    /**
     * Always true here; the game answers from its loaded chunks.
     */
    public boolean isLoaded(BlockPos pos) { return true; }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** Block entities whose position lies in the given chunk. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos cp) {
        Map<BlockPos, BlockEntity> out = new HashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet())
            if (e.getKey().getX() >> 4 == cp.x && e.getKey().getZ() >> 4 == cp.z) out.put(e.getKey(), e.getValue());
        return out;
    }

    /** Walks the blocks on the segment (each block a full cube) and stops at the first one that blocks. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        int x = (int) Math.floor(a.x), y = (int) Math.floor(a.y), z = (int) Math.floor(a.z);
        int ex = (int) Math.floor(b.x), ey = (int) Math.floor(b.y), ez = (int) Math.floor(b.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - a.x : a.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - a.y : a.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - a.z : a.z - z);
        double t = 0;
        Direction face = nearest(-dx, -dy, -dz);
        for (int steps = 0; steps < 1024; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (blocks(ctx, getBlockState(pos)))
                return new BlockHitResult(new Vec3(a.x + dx * t, a.y + dy * t, a.z + dz * t), face, pos, steps == 0);
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            if (t > 1.0) break;
        }
        Vec3 d = a.subtract(b);
        return BlockHitResult.miss(b, nearest(d.x, d.y, d.z), new BlockPos(ex, ey, ez));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static boolean blocks(ClipContext ctx, BlockState state) {
        if (state.isAir()) return false;
        return ctx.block() != ClipContext.Block.COLLIDER || state.getBlock().properties().hasCollision();
    }

    // ---- entities
    public boolean addFreshEntity(Entity e) {
        if (!entities.contains(e)) entities.add(e);
        return true;
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (!cls.isInstance(e) || e.isRemoved()) continue;
            T t = cls.cast(e);
            if (e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    // ---- sound, particles, explosions: accepted and dropped
    public void playSound(Player except, double x, double y, double z, SoundEvent s, SoundSource src) {}
    public void playSound(Player except, double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void playSound(Player except, BlockPos pos, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void playSound(Player except, Entity at, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch, boolean delayed) {}
    public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}

    public void explode(Entity source, DamageSource dmg, ExplosionDamageCalculator calc, double x, double y, double z,
                        float radius, boolean fire, ExplosionInteraction interaction, ParticleOptions small,
                        ParticleOptions large, Holder<SoundEvent> sound) {}
}
