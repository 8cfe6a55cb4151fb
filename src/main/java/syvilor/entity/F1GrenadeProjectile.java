package syvilor.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * F1 grenade: arcs on throw, bounces off surfaces and detonates after
 * ~3.5s. No block damage, but the blast hurts nearby entities and
 * throws out shrapnel.
 */
public class F1GrenadeProjectile extends ThrowableProjectile implements net.minecraft.world.entity.projectile.ItemSupplier,
        software.bernie.geckolib.animatable.GeoAnimatable {

    /**
     * 70 ticks at 20 ticks per second is 3.5 s.
     */
    public static final int FUSE_TICKS       = 70; // ~3.5s at 20 TPS
    private static final double SEE_RADIUS   = 48.0; // Scavs within this
                                                     // range yell for cover.
    public static final double CONCUSSION_RADIUS = 12.0;
    // Blast radius is rolled between these per explosion. Terrain is
    // untouched (ExplosionInteraction.NONE).
    public static final float MIN_BLAST_RADIUS = 3.0f;
    /**
     * Rolled uniformly, e.g. a roll of 0.5 gives 3 + 0.5 × 4 = 5.0 blocks.
     */
    public static final float MAX_BLAST_RADIUS = 7.0f;
    // Number of shrapnel fragments spawned per blast.
    public static final int FRAGMENT_COUNT   = 90;
    // Per bounce the normal component keeps 45 % of its speed and the
    // tangent component 75 %; at most 3 bounces above the minimum speed.
    private static final float BOUNCE_RESTITUTION = 0.45f;
    private static final float BOUNCE_FRICTION    = 0.75f;
    private static final int   MAX_BOUNCES        = 3;
    /**
     * Example: hitting a floor at (0.4, -0.6, 0) gives a normal speed of -0.6 and a tangent of
     * (0.4, 0, 0); after the bounce the velocity is (0.3, 0.27, 0).
     */
    private static final double BOUNCE_MIN_SPEED  = 0.08;

    /**
     * Runs during this class's constructor, so an override of fuseTicks() must not depend on
     * subclass fields, which are not yet set.
     */
    private int fuse = fuseTicks();
    private boolean landed;
    private int bounces;
    /**
     * Starts at 0, so the first server tick runs the scav check.
     */
    private int spotCooldown;
    private static final double VANILLA_BLAST_RANGE = 64.0;
    private static final double BLAST_AUDIBLE_RANGE = 1500.0;

    /**
     * Clamped to 1..fuseTicks(): 0 becomes 1 and 200 becomes 70, so at least one tick always
     * passes before the blast.
     */
    public void setRemainingFuse(int ticks) { this.fuse = Math.max(1, Math.min(fuseTicks(), ticks)); }

    public F1GrenadeProjectile(EntityType<? extends F1GrenadeProjectile> type, Level level) { super(type, level); }
    public F1GrenadeProjectile(EntityType<? extends F1GrenadeProjectile> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        // No synced data
    }

    @Override
    public void tick() {
        // Scavs that see the grenade, or are very close to it, panic.
        // Checked only every configured number of ticks.
        if (!level().isClientSide && --spotCooldown <= 0) {
            spotCooldown = syvilor.entity.ai.ScavAiConfig.get().perception.grenadeSpotCheckTicks;
            warnScavsNearby();
        }
        if (landed) {
            // Lying on the ground — just count down, without projectile movement.
            this.baseTick();
            if (--fuse <= 0) explode();
            return;
        }

        // In water with near-zero velocity, treat it as landed.
        if (this.isInWater() && this.getDeltaMovement().length() < 0.02) {
            this.setDeltaMovement(Vec3.ZERO);
            this.landed = true;
        }

        super.tick();
        if (--fuse <= 0) explode();
    }

    @Override protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);

        Vec3 normal = Vec3.atLowerCornerOf(result.getDirection().getNormal());
        // Moves the grenade 0.1 out of the hit face so it is not inside the block on the next
        // step.
        this.setPos(result.getLocation().add(normal.scale(0.1)));

        Vec3 vel = this.getDeltaMovement();
        double impactSpeed = vel.length();
        // The fourth hit, or any hit at 0.08 or slower, always settles.
        if (bounces < MAX_BOUNCES && impactSpeed > BOUNCE_MIN_SPEED) {
            double normalSpeed     = vel.dot(normal);
            Vec3   normalComp      = normal.scale(normalSpeed);
            Vec3   tangentComp     = vel.subtract(normalComp);
            // Math.abs makes the normal part always point away from the surface, whatever the
            // incoming direction.
            Vec3   afterRestitution = tangentComp.scale(BOUNCE_FRICTION)
                    .add(normal.scale(Math.abs(normalSpeed) * BOUNCE_RESTITUTION));

            this.setDeltaMovement(afterRestitution);
            bounces++;
            playImpactSound((float) impactSpeed);
        } else {
            // Bounce budget spent (or landed slow) — settle on the
            // ground and let the fuse finish the job.
            this.setDeltaMovement(Vec3.ZERO);
            landed = true;
            playImpactSound((float) impactSpeed);
        }
    }

    /** One-shot thud scaled by the impact speed so a soft drop is far
     *  quieter than a hard throw into a wall. */
    private void playImpactSound(float impactSpeed) {
        if (level().isClientSide) return;
        // Volume runs from 0.08 to 1.0: an impact speed of 0.1 gives 0.53, and about 0.2 or faster
        // gives full volume.
        float vol = 0.08f + Math.min(0.92f, impactSpeed * 4.5f);
        // Pitch varies between 0.9 and 1.15.
        float pitch = 0.9f + random.nextFloat() * 0.25f;
        level().playSound(null, this.getX(), this.getY(), this.getZ(),
                syvilor.sounds.ModSounds.F1_BOUNCE.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, vol, pitch);
    }

    /**
     * Empty, so hitting an entity neither stops nor detonates the grenade.
     */
    @Override protected void onHitEntity(EntityHitResult result) { /* ignores entities; detonates on fuse */ }

    private void explode() {
        if (!level().isClientSide) {
            float blastRadius = minBlastRadius()
                    + random.nextFloat() * (maxBlastRadius() - minBlastRadius());
            Entity owner = this.getOwner();
            // With no owner, the grenade itself is named as the attacker.
            DamageSource src = owner != null
                    ? level().damageSources().explosion(this, owner)
                    : level().damageSources().explosion(this, this);
            level().explode(
                    this, src, null,
                    this.getX(), this.getY(), this.getZ(),
                    blastRadius, false, Level.ExplosionInteraction.NONE,
                    net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                    net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                    explosionSoundHolder(level())
            );
            // Server-side follow-ups: distance-layered blast sound,
            // concussion on nearby players, shrapnel and scav alerts.
            if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
                broadcastDistantBlast(sl, this.getX(), this.getY(), this.getZ());
                applyConcussion(sl, this.getX(), this.getY(), this.getZ(),
                        concussionRadius());
                spawnShrapnel(sl, this.getX(), this.getY(), this.getZ());
                alertScavs(sl, this.getX(), this.getY(), this.getZ());
            }
        }
        // Runs on both sides, so the client also removes its copy when its own fuse ends.
        discard();
    }

    private void broadcastDistantBlast(net.minecraft.server.level.ServerLevel level,
                                       double x, double y, double z) {
        syvilor.sounds.GunshotSoundHandler.playGunshot(level, new net.minecraft.world.phys.Vec3(x, y, z),
                syvilor.sounds.GunshotSoundHandler.GunSounds.of(
                        syvilor.sounds.ModSounds.F1_EXPLOSION_CLOSE.get(),
                        syvilor.sounds.ModSounds.F1_EXPLOSION_MID.get(),
                        syvilor.sounds.ModSounds.F1_EXPLOSION_FAR.get(),
                        syvilor.sounds.ModSounds.F1_EXPLOSION_DISTANT.get()),
                SoundSource.BLOCKS, null, 1.0f, BLAST_AUDIBLE_RANGE, VANILLA_BLAST_RANGE);
    }

    /**
     * Falls back to the vanilla generic explosion sound when the mod sound is not in the registry.
     * The casts only satisfy the generic types.
     */
    public static Holder<SoundEvent> explosionSoundHolder(Level level) {
        return level.registryAccess().lookup(Registries.SOUND_EVENT)
                .flatMap(lookup -> lookup.get(ResourceKey.create(Registries.SOUND_EVENT,
                        syvilor.sounds.ModSounds.F1_EXPLOSION.get().getLocation())))
                .<Holder<SoundEvent>>map(holder -> holder)
                .orElse((Holder<SoundEvent>) (Holder<?>) SoundEvents.GENERIC_EXPLODE);
    }

    /** Spew a uniform sphere of shrapnel fragments from the blast point. */
    private void spawnShrapnel(net.minecraft.server.level.ServerLevel level,
                               double x, double y, double z) {
        Entity owner = this.getOwner();
        int count = fragmentCount();
        for (int i = 0; i < count; i++) {
            syvilor.entity.F1ShrapnelProjectile frag =
                    new syvilor.entity.F1ShrapnelProjectile(
                            syvilor.entity.ModEntities.F1_SHRAPNEL.get(), level);
            double theta = random.nextDouble() * Math.PI * 2;
            // Taking acos of a uniform value in -1..1 spreads directions evenly over the sphere
            // instead of bunching them at the poles. Speed ranges from 1.1 to 2.3 blocks per tick.
            double phi   = Math.acos(2.0 * random.nextDouble() - 1.0); // uniform sphere
            double sx    = Math.sin(phi) * Math.cos(theta);
            double sy    = Math.cos(phi);
            double sz    = Math.sin(phi) * Math.sin(theta);
            Vec3   dir   = new Vec3(sx, sy, sz);
            double speed = 1.1 + random.nextDouble() * 1.2;
            frag.setPos(x, y, z);
            frag.setDeltaMovement(dir.scale(speed));
            // Fragments fly straight, without gravity.
            frag.setNoGravity(true);
            // Fragments carry the thrower so their hits are credited to them.
            if (owner != null) frag.setOwner(owner);
            level.addFreshEntity(frag);
        }
    }

    /** Periodic check: Scavs close to the grenade, or within spot range
     *  with line of sight to it, panic away from it. Scavs already on
     *  cover alarm are skipped. */
    private void warnScavsNearby() {
        if (!(level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        var cfg = syvilor.entity.ai.ScavAiConfig.get().perception;
        double nearR = cfg.grenadeSpotRadius;    // spot range (needs line of sight)
        double closeR = cfg.grenadeNearRadius;   // always-panic range
        double closeSq = closeR * closeR;
        double nearSq  = nearR  * nearR;
        Vec3   här = this.position();

        java.util.List<syvilor.entity.ScavEntity> list =
                sl.getEntitiesOfClass(syvilor.entity.ScavEntity.class,
                        this.getBoundingBox().inflate(nearR));
        for (var scav : list) {
            if (!scav.isAlive() || scav.hasCoverAlarm()) continue;
            double dSq = scav.distanceToSqr(this);
            // A Scav panics if it is inside the near radius, or inside the spot radius with line
            // of sight.
            if (dSq > closeSq && (dSq > nearSq || !scav.hasLineOfSight(this))) continue;
            scav.panicFromExplosion(här);
        }
    }

    private static void alertScavs(net.minecraft.server.level.ServerLevel sl,
                                   double x, double y, double z) {
        var cfg = syvilor.entity.ai.ScavAiConfig.get().perception;
        // The blast itself: close Scavs panic; farther Scavs investigate.
        net.minecraft.world.phys.Vec3 blast = new net.minecraft.world.phys.Vec3(x, y, z);
        // A cube with no distance check, so Scavs near its corners panic up to radius × √3 away,
        // e.g. about 17.3 blocks for a radius of 10.
        net.minecraft.world.phys.AABB panicBox = new net.minecraft.world.phys.AABB(x, y, z, x, y, z)
                .inflate(cfg.explosionPanicRadius);
        for (var scav : sl.getEntitiesOfClass(syvilor.entity.ScavEntity.class, panicBox)) {
            if (!scav.isAlive()) continue;
            scav.panicFromExplosion(blast);
        }
        syvilor.entity.ai.ScavSoundAlerts.investigateExceptFleeing(sl, blast, cfg.explosionHearRadius);
    }

    /** Plays the scav "bomb" callout at every live Scav within SEE_RADIUS
     *  that has line of sight to the grenade. */
    public static void yellToScavsWhoSeeIt(F1GrenadeProjectile bomb) {
        if (!(bomb.level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        net.minecraft.world.phys.AABB box = bomb.getBoundingBox().inflate(SEE_RADIUS);
        for (var scav : sl.getEntitiesOfClass(syvilor.entity.ScavEntity.class, box)) {
            if (!scav.isAlive() || !scav.hasLineOfSight(bomb)) continue;
            syvilor.sounds.PositionalAudio.playPositional(sl, scav.position(),
                    syvilor.sounds.ModSounds.SCAV_BOMB.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE,
                    null, 0.65f, 0.95f + scav.getRandom().nextFloat() * 0.15f, 28.0);
        }
    }

    /** Apply nausea, slowness and contusion to any player inside the
     *  default concussion radius. Distance-scaled so closer = longer. */
    public static void applyConcussion(
            net.minecraft.server.level.ServerLevel level,
            double x, double y, double z) {
        applyConcussion(level, x, y, z, CONCUSSION_RADIUS);
    }

    /** Same, with an explicit radius. */
    public static void applyConcussion(
            net.minecraft.server.level.ServerLevel level,
            double x, double y, double z,
            double concussionRadius) {
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                x - concussionRadius, y - concussionRadius, z - concussionRadius,
                x + concussionRadius, y + concussionRadius, z + concussionRadius);
        for (var p : level.getEntitiesOfClass(net.minecraft.server.level.ServerPlayer.class, area,
                pp -> pp.isAlive())) {
            double d = Math.sqrt(p.distanceToSqr(x, y, z));
            // The search box is a cube; this trims it to a sphere.
            if (d > concussionRadius) continue;
            // 1.0 at centre, 0.0 at the edge.
            float falloff = (float)(1.0 - d / concussionRadius);
            // Example at radius 12 and distance 6: falloff 0.5 gives 140 nausea ticks, 80 slowness
            // ticks, amplifier 1 and 180 contusion ticks.
            int ticks = 80 + Math.round(120 * falloff);    // 4–10 s
            int slowTicks = 40 + Math.round(80 * falloff); // 2–6 s
            // The cap is needed because a falloff of 1.0 would give 3. Amplifier 2 applies only
            // within a third of the radius, i.e. 4 blocks at radius 12.
            int amplifier = Math.min(2, (int)(falloff * 3)); // 0–2
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.CONFUSION, ticks, amplifier));
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, slowTicks, amplifier));
            // Contusion status.
            int contusionTicks = 100 + Math.round(160 * falloff); // 5–13 s
            syvilor.medical.Contusion.apply(p, contusionTicks);
        }
    }

    @Override public ItemStack getItem() { return new ItemStack(grenadeItem()); }

    /**
     * Overridable tuning hooks; the base values are the public constants above.
     */
    protected int fuseTicks()           { return FUSE_TICKS; }
    protected double concussionRadius() { return CONCUSSION_RADIUS; }
    protected float minBlastRadius()    { return MIN_BLAST_RADIUS; }
    protected float maxBlastRadius()    { return MAX_BLAST_RADIUS; }
    protected int fragmentCount()       { return FRAGMENT_COUNT; }
    protected net.minecraft.world.item.Item grenadeItem() {
        return syvilor.items.ModItems.F1_GRENADE.get();
    }

    // ---------- GeckoLib ----------
    // A plain idle loop on the F1 model.
    private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache =
            software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new software.bernie.geckolib.animation.AnimationController<>(this, "f1_entity_ctrl", 0,
                state -> state.setAndContinue(software.bernie.geckolib.animation.RawAnimation.begin().thenLoop("idle"))));
    }

    @Override
    public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public double getTick(Object o) { return this.tickCount; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Landed is saved so a settled grenade does not resume flight after a reload. The spot
        // cooldown is not saved, so the scav check runs on the first tick after loading.
        tag.putInt("Fuse", fuse);
        tag.putBoolean("Landed", landed);
        tag.putInt("Bounces", bounces);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a Fuse key, the fuse keeps its initial fuseTicks() value; missing Landed and
        // Bounces read as false and 0.
        if (tag.contains("Fuse"))   fuse   = tag.getInt("Fuse");
        landed  = tag.getBoolean("Landed");
        bounces = tag.getInt("Bounces");
    }
}
