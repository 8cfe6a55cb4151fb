/*
 * Creates a short-lived bullet impact effect as an entity. Server code calls setImpactData to
 * write the surface normal and hit type into synced entity data, and classifySurface can supply
 * that type from the block that was hit. On the server, tick plays a surface-specific sound,
 * alerts nearby scavs and may place a light block on the first tick. It then removes the light a
 * few ticks later and discards the entity after LIFETIME ticks. On the client, tick reads the
 * synced values back and, exactly once, spawns smoke plus debris, blood or sparks, and registers a
 * bullet hole. Nothing about the entity is written to disk.
 */
package syvilor.entity;

import syvilor.client.weapon.BloodSplatterManager;
import syvilor.particle.ModParticles;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived marker at the point where a bullet hit something.
 * The server plays the impact sound, alerts nearby scavs and briefly places a light block;
 * the client spawns particles and a bullet hole scaled to {@link #getHitType()}.
 *
 * The entity discards itself on the server after a short fixed lifetime.
 */
public class BulletImpactEntity extends Entity {

    // ---- Hit-type constants (keep in sync with hit-SFX switch) -------------
    public static final byte HIT_BLOCK   = 0;
    /**
     * HIT_BLOCK and any value without its own case fall to the default arm of the sound switch in
     * tick, so a new constant without a case there plays the rock sound.
     */
    public static final byte HIT_FLESH   = 1;
    public static final byte HIT_METAL   = 2;
    public static final byte HIT_GLASS   = 3;
    public static final byte HIT_WOOD    = 4;
    public static final byte HIT_WATER   = 5;
    public static final byte HIT_PLASTIC = 6;

    /**
     * Ticks before the server discards the entity; at 20 ticks per second that is 1.5 seconds.
     */
    private static final int LIFETIME = 30;
    /** Radius (blocks) within which scavs turn to look at the impact. */
    private static final double IMPACT_ALERT_RADIUS = 14.0;

    /**
     * The normal and hit type are synced entity data so that values set on the server reach the
     * client, where the particle and bullet-hole code reads them.
     */
    private static final EntityDataAccessor<Float> NORMAL_X =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> NORMAL_Y =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> NORMAL_Z =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> HIT_TYPE =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.BYTE);

    /** Light level placed at the impact. */
    private static final int LIGHT_LEVEL = 3;
    /** Game ticks the placed light block persists before being removed. */
    private static final int LIGHT_LIFETIME = 3;

    /** Client-only flag: spawn particle burst once. */
    private boolean particlesSpawned = false;
    /** Server-only: true once we've placed a vanilla light block at our position. */
    private boolean placedLight = false;
    /** Server-only: BlockPos we place the light at (cached so we can remove it). */
    private BlockPos lightPos = null;

    /**
     * noPhysics keeps the marker from being moved or collided by physics, and noCulling turns off
     * frustum culling for it.
     */
    public BulletImpactEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    // ---- Synced data ----------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(NORMAL_X, 0f);
        b.define(NORMAL_Y, 1f); // default normal points up
        b.define(NORMAL_Z, 0f);
        // With HIT_BLOCK as the default, an entity spawned without setImpactData plays the rock
        // sound and gets ordinary block smoke and debris.
        b.define(HIT_TYPE, HIT_BLOCK);
    }

    /**
     * Server-side setup helper — set all data in one shot.
     * @param normalX X component of the surface normal
     * @param normalY Y component
     * @param normalZ Z component
     * @param hitType one of the {@code HIT_*} constants
     */
    public void setImpactData(float normalX, float normalY, float normalZ, byte hitType) {
        // Call this on the server right after creating the entity: the client builds its effects
        // from these synced values on its first tick and never rereads them.
        this.entityData.set(NORMAL_X, normalX);
        this.entityData.set(NORMAL_Y, normalY);
        this.entityData.set(NORMAL_Z, normalZ);
        this.entityData.set(HIT_TYPE, hitType);
    }

    public float getNormalX()  { return this.entityData.get(NORMAL_X); }
    public float getNormalY()  { return this.entityData.get(NORMAL_Y); }
    public float getNormalZ()  { return this.entityData.get(NORMAL_Z); }
    public byte  getHitType()  { return this.entityData.get(HIT_TYPE); }

    /** Classifies the surface at {@code pos} into one of the {@code HIT_*} buckets. */
    public static byte classifySurface(Level level, BlockPos pos) {
        // Water is tested first through the fluid state, so a waterlogged block classifies as
        // water whatever its sound type. The rest matches by sound type: planks (WOOD) give
        // HIT_WOOD, a lantern gives HIT_METAL, and stone falls through to HIT_BLOCK. HIT_FLESH and
        // HIT_PLASTIC never come from here and can only be set by callers of setImpactData.
        if (level.getFluidState(pos).is(FluidTags.WATER)) return HIT_WATER;
        BlockState state = level.getBlockState(pos);
        var st = state.getSoundType();
        if (st == net.minecraft.world.level.block.SoundType.GLASS) return HIT_GLASS;
        if (st == net.minecraft.world.level.block.SoundType.WOOD
                || st == net.minecraft.world.level.block.SoundType.CHERRY_WOOD
                || st == net.minecraft.world.level.block.SoundType.NETHER_WOOD
                || st == net.minecraft.world.level.block.SoundType.BAMBOO_WOOD
                || st == net.minecraft.world.level.block.SoundType.BAMBOO
                || st == net.minecraft.world.level.block.SoundType.STEM) return HIT_WOOD;
        if (st == net.minecraft.world.level.block.SoundType.METAL
                || st == net.minecraft.world.level.block.SoundType.COPPER
                || st == net.minecraft.world.level.block.SoundType.CHAIN
                || st == net.minecraft.world.level.block.SoundType.LANTERN
                || st == net.minecraft.world.level.block.SoundType.ANVIL) return HIT_METAL;
        return HIT_BLOCK;
    }

    // ---- Tick -----------------------------------------------------------

    @Override
    public void tick() {
        super.tick();

        if (!this.level().isClientSide) {
            // Sound, scav alert and light run only on the tick where tickCount equals 1, so each
            // happens once per entity.
            if (this.tickCount == 1) {
                // Play the surface-appropriate impact SFX once, at spawn.
                net.minecraft.sounds.SoundEvent sound = switch (getHitType()) {
                    case HIT_FLESH   -> ModSounds.BULLET_IMPACT.get();
                    case HIT_METAL   -> ModSounds.METAL_IMPACT.get();
                    case HIT_GLASS   -> ModSounds.GLASS_IMPACT.get();
                    case HIT_WOOD    -> ModSounds.WOOD_IMPACT.get();
                    case HIT_WATER   -> ModSounds.WATER_IMPACT.get();
                    case HIT_PLASTIC -> ModSounds.PLASTIC_IMPACT.get();
                    default          -> ModSounds.ROCK_IMPACT.get();
                };
                // The pitch is randomised in the range 0.9 to 1.1, so repeated hits on the same
                // surface don't sound identical.
                PositionalAudio.playPositional((net.minecraft.server.level.ServerLevel) this.level(), this.position(),
                        sound, net.minecraft.sounds.SoundSource.BLOCKS, null,
                        1.0f, 0.9f + this.random.nextFloat() * 0.2f, 16.0);
                // Nearby scavs turn to look at the impact.
                syvilor.entity.ai.ScavSoundAlerts.lookOnly(
                        (net.minecraft.server.level.ServerLevel) this.level(),
                        this.position(), IMPACT_ALERT_RADIUS);

                // The light is placed only when the entity's own block is air, so an existing
                // block is never replaced. If that block isn't air, placedLight stays false and
                // the removal step below never runs.
                if (!placedLight) {
                    lightPos = this.blockPosition();
                    if (this.level().getBlockState(lightPos).isAir()) {
                        this.level().setBlock(lightPos,
                                Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, LIGHT_LEVEL),
                                Block.UPDATE_CLIENTS);
                        placedLight = true;
                    }
                }
            }

            // Removes the light once tickCount reaches LIGHT_LIFETIME (3), so a light placed at
            // tick 1 shows for about two ticks. The is(Blocks.LIGHT) check stops it from deleting
            // a block that has taken the light's place in the meantime.
            if (this.tickCount >= LIGHT_LIFETIME && placedLight && lightPos != null) {
                if (this.level().getBlockState(lightPos).is(Blocks.LIGHT)) {
                    this.level().removeBlock(lightPos, false);
                    placedLight = false;
                }
            }

            // The return after the lifetime check ends the server path, so the server never
            // reaches the client-only particle code below.
            if (this.tickCount >= LIFETIME) this.discard();
            return;
        }

        // particlesSpawned limits the burst and the bullet hole to once per client entity, on its
        // first tick.
        if (!particlesSpawned && this.tickCount >= 1) {
            spawnImpactParticles();
            addClientBulletHole();
            particlesSpawned = true;
        }
    }

    /** Registers a bullet hole on the impacted face with the client-side BulletHoleManager. */
    private void addClientBulletHole() {
        try {
            // The class is looked up by name when called, so this entity has no compile-time
            // reference to it. Any ReflectiveOperationException is swallowed, and that includes an
            // exception thrown inside addHole, which arrives wrapped as an
            // InvocationTargetException.
            Class<?> c = Class.forName("syvilor.client.weapon.BulletHoleManager");
            c.getMethod("addHole", double.class, double.class, double.class,
                        float.class, float.class, float.class, byte.class)
             .invoke(null, getX(), getY(), getZ(),
                          getNormalX(), getNormalY(), getNormalZ(), getHitType());
        } catch (ReflectiveOperationException ignored) {
            // Client-only helper; if it can't be reached, do nothing.
        }
    }

    /**
     * Smoke is spawned first for every hit type. Flesh hits then add splatters and a blood spray.
     * Every other type adds block debris and the block's hit sound, four vanilla smoke puffs and,
     * for metal, sparks.
     */
    private void spawnImpactParticles() {
        double cx = getX();
        double cy = getY();
        double cz = getZ();
        double nx = getNormalX();
        double ny = getNormalY();
        double nz = getNormalZ();
        byte   ht = getHitType();

        spawnImpactSmoke(cx, cy, cz, nx, ny, nz, ht);

        if (ht == HIT_FLESH) {
            if (this.level().isClientSide) {
                // Splatters are registered only when this level is a client level.
                BloodSplatterManager.addSplatters(cx, cy, cz, (float) nx, (float) ny, (float) nz);
            }
            spawnBloodSpray(cx, cy, cz, nx, ny, nz);
        } else {
            // Steps 0.1 blocks back against the normal to land inside the struck block. For
            // example, a hit at x = 5.0 on an east face (nx = 1) samples x = 4.9, which is block
            // 4. If that position is air, no debris or hit sound is made.
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.containing(
                    cx - nx * 0.1, cy - ny * 0.1, cz - nz * 0.1);
            net.minecraft.world.level.block.state.BlockState state = this.level().getBlockState(bp);
            if (!state.isAir()) {
                int particleCount = 6;
                for (int i = 0; i < particleCount; i++) {
                    // Debris flies out along the normal at 0.2, with up to ±0.125 sideways jitter
                    // and 0 to 0.15 extra upward.
                    double vx = nx * 0.2 + (this.random.nextDouble() - 0.5) * 0.25;
                    double vy = ny * 0.2 + this.random.nextDouble() * 0.15;
                    double vz = nz * 0.2 + (this.random.nextDouble() - 0.5) * 0.25;
                    this.level().addParticle(
                            new net.minecraft.core.particles.BlockParticleOption(
                                    net.minecraft.core.particles.ParticleTypes.BLOCK, state),
                            cx, cy, cz, vx, vy, vz);
                }
                var sound = state.getSoundType();
                // The struck block's own hit sound plays locally at half volume, on top of the
                // impact sound the server plays.
                this.level().playLocalSound(cx, cy, cz, sound.getHitSound(),
                        net.minecraft.sounds.SoundSource.BLOCKS,
                        0.5F, 0.9F + this.random.nextFloat() * 0.2F, false);
            }

            // Four vanilla smoke puffs, slower and tighter than the debris: 0.1 along the normal
            // with up to ±0.075 sideways jitter.
            for (int i = 0; i < 4; i++) {
                double vx = nx * 0.1 + (this.random.nextDouble() - 0.5) * 0.15;
                double vy = ny * 0.1 + this.random.nextDouble() * 0.12;
                double vz = nz * 0.1 + (this.random.nextDouble() - 0.5) * 0.15;
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                        cx, cy, cz, vx, vy, vz);
            }

            // Metal impacts add a spark burst along the normal.
            if (ht == HIT_METAL) {
                // Sparks start 0.04 blocks off the surface. Each gets a speed of 0.75 to 1.6 along
                // the normal, plus up to ±0.475 sideways and 0 to 0.45 upward jitter.
                double ox = cx + nx * 0.04;
                double oy = cy + ny * 0.04;
                double oz = cz + nz * 0.04;
                int sparks = 10;
                for (int i = 0; i < sparks; i++) {
                    double speed = 0.75 + this.random.nextDouble() * 0.85;
                    double vx = nx * speed + (this.random.nextDouble() - 0.5) * 0.95;
                    double vy = ny * speed + this.random.nextDouble() * 0.45;
                    double vz = nz * speed + (this.random.nextDouble() - 0.5) * 0.95;
                    this.level().addParticle(ModParticles.IMPACT_SPARK.get(), ox, oy, oz, vx, vy, vz);
                }
            }
        }
    }

    /**
     * A near-zero normal (squared length under 0.0001) falls back to (0, 0.25, 0), which is not
     * unit length, so droplets then rise at a quarter of their usual speed. Any other normal is
     * normalised first, so speed is measured in blocks per tick along it.
     */
    private void spawnBloodSpray(double cx, double cy, double cz, double nx, double ny, double nz) {
        Vec3 normal = new Vec3(nx, ny, nz);
        if (normal.lengthSqr() < 0.0001) {
            normal = new Vec3(0.0, 0.25, 0.0);
        } else {
            normal = normal.normalize();
        }

        // nextInt(8) yields 0 to 7, giving 18 to 25 fast droplets. Each starts 0.025 blocks off
        // the surface and moves 0.10 to 0.32 along the normal, plus a random drift whose size
        // grows with spread.
        int dropletCount = 18 + this.random.nextInt(8);
        for (int i = 0; i < dropletCount; i++) {
            double speed = 0.10 + this.random.nextDouble() * 0.22;
            double spread = 0.10 + this.random.nextDouble() * 0.18;
            Vec3 tangentDrift = new Vec3(
                    (this.random.nextDouble() - 0.5) * spread,
                    this.random.nextDouble() * spread * 0.75,
                    (this.random.nextDouble() - 0.5) * spread);
            Vec3 velocity = normal.scale(speed).add(tangentDrift);
            this.level().addParticle(ModParticles.BLOOD.get(),
                    cx + normal.x * 0.025, cy + normal.y * 0.025, cz + normal.z * 0.025,
                    velocity.x, velocity.y, velocity.z);
        }

        // Six slow droplets (speed 0.025 to 0.08) start exactly at the impact point and stay close
        // to it.
        for (int i = 0; i < 6; i++) {
            double speed = 0.025 + this.random.nextDouble() * 0.055;
            Vec3 wetDrift = new Vec3((this.random.nextDouble() - 0.5) * 0.05,
                    this.random.nextDouble() * 0.04,
                    (this.random.nextDouble() - 0.5) * 0.05);
            Vec3 velocity = normal.scale(speed).add(wetDrift);
            this.level().addParticle(ModParticles.BLOOD.get(),
                    cx, cy, cz, velocity.x, velocity.y, velocity.z);
        }
    }

    /** Directional smoke burst along the surface normal; none for water hits. */
    private void spawnImpactSmoke(double cx, double cy, double cz, double nx, double ny, double nz, byte ht) {
        if (ht == HIT_WATER) return;

        // Flesh gets 3 puffs, metal 5 and everything else 6. Metal puffs move faster (0.42 against
        // 0.32), and flesh puffs drift less sideways (±0.05 against ±0.08).
        int count = ht == HIT_FLESH ? 3 : (ht == HIT_METAL ? 5 : 6);
        double ox = cx + nx * 0.03;
        double oy = cy + ny * 0.03;
        double oz = cz + nz * 0.03;
        for (int i = 0; i < count; i++) {
            double drift = ht == HIT_FLESH ? 0.10 : 0.16;
            double speed = ht == HIT_METAL ? 0.42 : 0.32;
            double vx = nx * speed + (this.random.nextDouble() - 0.5) * drift;
            double vy = ny * speed + this.random.nextDouble() * 0.10;
            double vz = nz * speed + (this.random.nextDouble() - 0.5) * drift;
            this.level().addParticle(ModParticles.MUZZLE_SMOKE.get(), ox, oy, oz, vx, vy, vz);
        }
    }

    /**
     * Not pickable and not pushable, so crosshair targeting and entity pushing ignore the marker.
     */
    @Override public boolean isPickable()           { return false; }
    @Override public boolean isPushable()           { return false; }
    /**
     * Because shouldBeSaved returns false, the entity is never stored with its chunk, so both save
     * hooks have nothing to do.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag)  {}
    @Override public boolean shouldBeSaved()        { return false; }
}
