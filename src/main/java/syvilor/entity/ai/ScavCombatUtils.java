/*
 * Resolves a SCAV's gunshot on the server and runs a server-tick job for delayed pump sounds and
 * hot-gun smoke. fire checks the weapon, updates heat and wear, builds a spread cone from config,
 * movement, flinching, arm damage and sustained fire, then reads the chambered round's stats once.
 * For each pellet it traces blocks through see-through cover and possibly one wooden door, picks
 * the nearest non-SCAV living entity on that segment, applies damage and spawns impact and tracer
 * entities. After the pellets it queues MP133 pump sounds, plays the gunshot and spawns flash,
 * smoke and a shell casing. The static pump-sound list is the only state shared between fire and
 * onServerTick.
 */
package syvilor.entity.ai;

import syvilor.entity.BulletImpactEntity;
import syvilor.entity.BulletTracerEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.MuzzleFlashLightEntity;
import syvilor.entity.ScavEntity;
import syvilor.entity.ShellCasingEntity;
import syvilor.event.BodyPartsHandler;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.WeaponHeat;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartKinematics;
import syvilor.network.firearm.ScavFireAnimPayload;
import syvilor.particle.ModParticles;
import syvilor.sounds.BulletWhizHandler;
import syvilor.sounds.GunshotSoundHandler;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Handles the actual projectile mechanics when a SCAV fires: near-miss
 * reactions, door and glass penetration, ray-traced hit detection and
 * per-body-part damage. Ammo and the weapon's {@link FirearmItem} stats
 * drive damage.
 */
@EventBusSubscriber(modid = "syvilor")
final class ScavCombatUtils {

    /**
     * Distance (in blocks) the trace is pushed forward past a penetrated
     * wooden door before it resumes.
     */
    private static final double DOOR_PENETRATION_STEP = 0.35;
    /**
     * Peak multiplier in applyDistanceFalloff at zero distance; 1.5 makes a point-blank hit deal
     * 50% more than base.
     */
    private static final float CLOSE_RANGE_BONUS_MULT = 1.5f;

    /**
     * Sounds waiting for their game tick, filled by schedulePumpSound and drained by onServerTick;
     * each entry carries its own level, so one list serves every dimension.
     */
    private static final List<ScavScheduledSound> PUMP_SOUND_QUEUE = new ArrayList<>();

    /**
     * Stores an absolute due tick, e.g. delay 5 at game time 1000 is due at 1005; it plays on the
     * first server tick at or after that.
     */
    private static void schedulePumpSound(ServerLevel level, Vec3 pos, SoundEvent sound, int delayTicks) {
        PUMP_SOUND_QUEUE.add(new ScavScheduledSound(
                level, pos.x, pos.y, pos.z, sound, level.getGameTime() + delayTicks));
    }

    /**
     * Runs after every server tick: first plays due queued sounds, then handles held hot guns for
     * players in every level.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!PUMP_SOUND_QUEUE.isEmpty()) {
            // An explicit iterator lets due entries be removed during the same scan.
            Iterator<ScavScheduledSound> it = PUMP_SOUND_QUEUE.iterator();
            while (it.hasNext()) {
                ScavScheduledSound s = it.next();
                // Due time is checked against the entry's own level clock, since levels are held
                // per entry.
                if (s.level.getGameTime() < s.fireTick) continue;
                // Removed before playing, so each queued sound plays exactly once.
                it.remove();
                s.level.playSound(null, s.x, s.y, s.z, s.sound, SoundSource.HOSTILE, 1.0f, 1.0f);
            }
        }

        // Player-held hot guns use the same heat-to-smoke model SCAVs use, so
        // players carrying an overheated gun also visibly smoke at the muzzle.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Only even game ticks proceed, so WeaponHeat.tick and smoke for player-held guns run
            // at half the tick rate.
            if ((level.getGameTime() & 1L) != 0L) continue;
            for (ServerPlayer player : level.players()) {
                tickHotWeapon(level, player, player.getMainHandItem());
                tickHotWeapon(level, player, player.getOffhandItem());
            }
        }
    }

    /**
     * Advances the stack's heat through WeaponHeat.tick and, when the returned heat is at least 1,
     * emits one smoke puff 0.55 blocks ahead of the holder's eye; non-firearms are ignored.
     */
    private static void tickHotWeapon(ServerLevel level, LivingEntity owner, ItemStack stack) {
        if (!(stack.getItem() instanceof FirearmItem)) return;
        int heat = WeaponHeat.tick(stack);
        if (heat < 1) return;
        Vec3 muzzle = owner.getEyePosition().add(owner.getLookAngle().scale(0.55));
        level.sendParticles(ModParticles.MUZZLE_SMOKE.get(),
                muzzle.x, muzzle.y, muzzle.z,
                1, 0.018, 0.018, 0.018, 0.008);
    }

    private ScavCombatUtils() {}

    /**
     * Returns without effect off the server, when the active item is not a firearm, or when it is
     * broken or jammed; these checks come before WeaponHeat.onShot so an unusable gun gains no
     * heat.
     */
    static void fire(ScavEntity scav, LivingEntity target) {
        if (!(scav.level() instanceof ServerLevel level)) return;
        if (!(scav.getActiveFirearmStack().getItem() instanceof FirearmItem gun)) return;
        ItemStack activeWeapon = scav.getActiveFirearmStack();
        if (gun.getWeaponDurability(activeWeapon) <= 0.0f) return;
        if (gun.isJammed(activeWeapon)) return;

        ScavAiConfig.Combat combatCfg = ScavAiConfig.get().combat;

        Vec3 muzzlePos = scav.getEyePosition()
                .add(scav.getLookAngle().scale(0.5));

        // Registers the shot at the current game time and returns the heat that drives both the
        // jam roll and the durability wear below.
        int weaponHeat = WeaponHeat.onShot(scav.getActiveFirearmStack(), level.getGameTime());
        ItemStack gunStack = activeWeapon;
        // A jam ends the shot after heat is added: no projectile, sound, animation or effects.
        if (gun.tryJam(gunStack, weaponHeat, level.random)) {
            return;
        }
        gun.damageWeaponDurability(gunStack, weaponHeat);
        ScavFireAnimPayload fireAnimPayload = new ScavFireAnimPayload(scav.getId());
        // 90,000 is a squared distance, so only players within 300 blocks receive the fire
        // animation.
        for (ServerPlayer nearby : level.getPlayers(p -> p.distanceToSqr(scav) < 90_000)) {
            PacketDistributor.sendToPlayer(nearby, fireAnimPayload);
        }
        if (weaponHeat >= 1) {
            level.sendParticles(ModParticles.MUZZLE_SMOKE.get(),
                    muzzlePos.x, muzzlePos.y, muzzlePos.z,
                    1, 0.02, 0.02, 0.02, 0.01);
        }
        // The aim point comes from the scav's latched aim rather than the target's live position.
        Vec3 aimPoint = scav.resolveLatchedAimPoint(target);
        Vec3 dir = aimPoint.subtract(muzzlePos).normalize();

        // Base AI inaccuracy; moving, flinching and a destroyed right arm
        // add extra spread.
        double inaccuracyDeg = combatCfg.aiInaccuracyDeg;
        // Unfinished navigation means the scav is still walking a path while firing.
        if (!scav.getNavigation().isDone()) {
            inaccuracyDeg += combatCfg.movingInaccuracyDeg;
        }
        if (scav.isFlinching()) {
            inaccuracyDeg += combatCfg.flinchInaccuracyDeg;
        }
        if (scav.isRightArmDestroyed()) {
            inaccuracyDeg += combatCfg.rightArmDestroyedInaccuracyDeg;
        }

        ScavAiConfig.WeaponBehavior weaponBehavior = ScavAiConfig.get().getWeaponBehavior(gun.getWeaponClass());
        // Range is the larger of config maxRange and the weapon class's preferred maximum, plus 4
        // blocks; e.g. 64 and 80 give 84.
        double bulletRange = Math.max(combatCfg.maxRange, weaponBehavior.preferredDistanceMax) + 4.0;
        inaccuracyDeg *= weaponBehavior.accuracyMultiplier;

        // Sustained-fire accuracy bonus: the longer this shooter has kept firing at
        // the same target, the tighter its cone gets, down to sustainedFireMinMult.
        int streak = scav.registerSustainedFireShot(target);
        // sustainedFireMaxShots is the streak at which the minimum is reached; e.g. maxShots 5,
        // minMult 0.5: streak 1 gives 1.0, streak 3 gives 0.75, streak 5 or more gives 0.5.
        double streakProgress = Math.min(1.0, (streak - 1) / (double) (combatCfg.sustainedFireMaxShots - 1));
        double tightenMult = 1.0 - streakProgress * (1.0 - combatCfg.sustainedFireMinMult);
        inaccuracyDeg *= tightenMult;

        // Resolve chambered round stats once per shot.
        String chamberedRound = gun.getChamberedRound(gunStack);
        // These defaults stand when nothing is chambered or the id does not resolve to an
        // AmmoItem: gun base damage and no ammo modifiers.
        float ammoDamage = gun.getBaseDamage();
        float ammoPenetration = 0.0f;
        float ammoAccuracyModifier = 0.0f; // 0 = no effect
        float ammoBleedChanceModifier = 0.0f;
        float ammoHeavyBleedChanceModifier = 0.0f;
        float ammoArmorDamageModifier = 0.0f;
        float ammoRicochetModifier = 0.0f;
        float ammoFragmentChance = 0.0f;
        float ammoFragmentDamageMultiplier = 0.0f;
        boolean ammoIsTracer = false;
        boolean ammoIsSubsonic = false;
        if (chamberedRound != null) {
            Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(chamberedRound));
            if (ammoItem instanceof AmmoItem ammo) {
                ammoDamage = ammo.getDamage();
                ammoPenetration = ammo.getPenetration();
                ammoAccuracyModifier = ammo.getAccuracyModifier();
                ammoBleedChanceModifier = ammo.getBleedChanceModifier();
                ammoHeavyBleedChanceModifier = ammo.getHeavyBleedChanceModifier();
                ammoArmorDamageModifier = ammo.getArmorDamageModifier();
                ammoRicochetModifier = ammo.getRicochetModifier();
                ammoFragmentChance = ammo.getFragmentChance();
                ammoFragmentDamageMultiplier = ammo.getFragmentDamageMultiplier();
                ammoIsTracer = ammo.isTracer();
                ammoIsSubsonic = ammo.isSubsonic();
            }
        }

        // Pellet count comes from the round's projectile count when it is an AmmoItem, otherwise
        // from the gun, and is clamped to at least 1.
        int pelletCount = Math.max(1, chamberedRound != null ? resolvePelletCount(chamberedRound, gun) : gun.getPelletCount());
        if (pelletCount > 1) {
            // Total damage is shared among pellets, e.g. 80 over 8 pellets gives 10 each before
            // body-part and distance scaling.
            ammoDamage = ammoDamage / pelletCount;
        }

        Vec3 endPos = null;
        LivingEntity hitEntity = null;
        Vec3 hitPoint = null;
        BlockHitResult blockHit = null;
        Vec3 segEnd = null;
        // The modifier is a percentage: +20 narrows the base cone to 0.8, -20 widens it to 1.2;
        // pellet spread is added after this scaling.
        double ammoAccuracyMult = ammoAccuracyModifier != 0.0f
                ? (1.0 - ammoAccuracyModifier / 100.0)
                : 1.0;
        // Checked once per shot; a creative player within 300 blocks makes every pellet draw a
        // tracer even with non-tracer ammo.
        boolean creativeNearby = hasNearbyCreativePlayer(level, scav);

        for (int pellet = 0; pellet < pelletCount; pellet++) {
            // Per-pellet spread for shotguns: each projectile diverges in a cone.
            double pelletSpreadRad = pelletCount > 1 ? Math.toRadians(gun.getPelletSpreadDegrees()) : 0.0;
            // E.g. 2° inaccuracy and 50 MOA give 3°, about 0.052 rad, before the ammo multiplier.
            double spreadRad = Math.toRadians(inaccuracyDeg + gun.getAccuracyMOA() * 0.02) * ammoAccuracyMult + pelletSpreadRad;
            // The reference axis must not be nearly parallel to dir or the cross product collapses
            // toward zero; near-vertical shots switch to the X axis.
            Vec3 axisRef = Math.abs(dir.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 right = dir.cross(axisRef).normalize();
            Vec3 up = right.cross(dir).normalize();
            // Subtracting two uniform draws gives a triangular spread in [-spreadRad, spreadRad]
            // that favours the centre; added to a unit vector, small offsets act as angles in
            // radians.
            double ox = (scav.getRandom().nextDouble() - scav.getRandom().nextDouble()) * spreadRad;
            double oy = (scav.getRandom().nextDouble() - scav.getRandom().nextDouble()) * spreadRad;
            Vec3 bulletDir = dir.add(right.scale(ox)).add(up.scale(oy)).normalize();

            endPos = muzzlePos.add(bulletDir.scale(bulletRange));
            blockHit = traceThroughGlassAndFences(scav, level, muzzlePos, endPos);
            // At most one door per pellet is tried; a second door on the retraced path stops the
            // bullet.
            if (tryPenetrateWoodenDoor(level, blockHit, ammoPenetration, scav.getRandom())) {
                Direction face = blockHit.getDirection();
                spawnBulletImpact(level, blockHit.getLocation(),
                        face.getStepX(), face.getStepY(), face.getStepZ(),
                        (byte) 4);
                // Restarting 0.35 blocks past the door's hit point puts the new trace beyond the
                // thin door panel so it does not hit the same door again.
                Vec3 afterDoor = blockHit.getLocation().add(bulletDir.scale(DOOR_PENETRATION_STEP));
                blockHit = traceThroughGlassAndFences(scav, level, afterDoor, endPos);
            }
            segEnd = (blockHit.getType() != HitResult.Type.MISS) ? blockHit.getLocation() : endPos;

            hitEntity = null;
            hitPoint = null;
            double closestDist = Double.MAX_VALUE;
            // The search box covers the whole segment plus 1 block; each candidate's box is
            // inflated by 0.3, so a bullet passing within 0.3 of an entity counts as a hit.
            AABB segBox = new AABB(muzzlePos, segEnd).inflate(1.0);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, segBox)) {
                if (entity == scav || entity instanceof ScavEntity) continue;
                AABB box = entity.getBoundingBox().inflate(0.3);
                // A muzzle already inside the inflated box is a point-blank hit at distance 0.
                Vec3 point = box.contains(muzzlePos) ? muzzlePos : box.clip(muzzlePos, segEnd).orElse(null);
                if (point == null) continue;
                double dist = muzzlePos.distanceTo(point);
                // Only the nearest entity along the segment is hit; the pellet does not continue
                // past it.
                if (dist < closestDist) {
                    closestDist = dist;
                    hitEntity = entity;
                    hitPoint = point;
                }
            }

            Vec3 impactPos = null;
            byte impactType = 0;
            float nx = 0, ny = 0, nz = 0;

            if (hitEntity != null) {
                BodyPart part = resolveHitPart(scav, hitEntity, hitPoint);
                // With headshots disabled in config, head hits count as thorax hits.
                if (part == BodyPart.HEAD && !combatCfg.allowHeadshots) {
                    part = BodyPart.THORAX;
                }
                float damage = gun.getDamageForBodyPart(part, ammoDamage);
                // Falloff compares the muzzle-to-hit distance in blocks with the gun's effective
                // distance.
                damage = applyDistanceFalloff(damage, muzzlePos.distanceTo(hitPoint), gun.getEffectiveDistance());

                // Players and SCAVs take per-body-part damage; other mobs take plain damage.
                if (hitEntity instanceof ServerPlayer player) {
                    BodyPartsHandler.setLastAttacker(player.getUUID(), scav);
                    BodyPartsHandler.applyGunDamage(player, part, damage, ammoPenetration, muzzlePos,
                            ammoBleedChanceModifier, ammoHeavyBleedChanceModifier, ammoArmorDamageModifier, ammoRicochetModifier,
                            ammoFragmentChance, ammoFragmentDamageMultiplier);
                } else if (hitEntity instanceof ScavEntity otherScav) {
                    otherScav.applyBodyPartDamage(part, damage, muzzlePos, scav, ammoPenetration,
                            ammoBleedChanceModifier, ammoHeavyBleedChanceModifier, ammoArmorDamageModifier, ammoRicochetModifier,
                            ammoFragmentChance, ammoFragmentDamageMultiplier);
                } else {
                    hitEntity.hurt(scav.damageSources().mobAttack(scav), damage);
                }
                impactPos = hitPoint;
                impactType = 1;
                // Entities have no hit face, so the impact normal points back toward the shooter.
                Vec3 back = muzzlePos.subtract(hitPoint).normalize();
                nx = (float) back.x;
                ny = (float) back.y;
                nz = (float) back.z;
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                // Block impacts keep impactType 0 and use the struck face as normal.
                impactPos = blockHit.getLocation();
                Direction face = blockHit.getDirection();
                nx = face.getStepX();
                ny = face.getStepY();
                nz = face.getStepZ();
            }

            // A clean miss spawns no impact entity.
            if (impactPos != null) {
                BulletImpactEntity impact = new BulletImpactEntity(
                        ModEntities.BULLET_IMPACT.get(), level);
                impact.setPos(impactPos.x, impactPos.y, impactPos.z);
                impact.setImpactData(nx, ny, nz, impactType);
                level.addFreshEntity(impact);
            }

            if (ammoIsTracer || creativeNearby) {
                // The tracer ends at the impact point, or at full range on a miss.
                double tracerDistance = impactPos != null ? muzzlePos.distanceTo(impactPos) : bulletRange;
                BulletTracerEntity tracer = new BulletTracerEntity(
                        ModEntities.BULLET_TRACER.get(), level);
                tracer.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);
                tracer.setup(muzzlePos, bulletDir, gun.getMuzzleVelocity(), tracerDistance);
                level.addFreshEntity(tracer);
            }

            // Near-miss pass: any other SCAV whose eye is within
            // {@code nearMissDistance} of the bullet segment flinches and is
            // alerted to the muzzle position.
            checkNearMisses(level, muzzlePos, segEnd, scav, hitEntity);

            // Bullet whiz for players; subsonic rounds make none.
            if (!ammoIsSubsonic) {
                // Flyby checks use the same segment as near misses and exclude the shooter and the
                // entity hit.
                BulletWhizHandler.checkFlybys(level, muzzlePos, segEnd, scav, hitEntity);
            }
        }

        // Both MP133 pump sounds are scheduled from this shot's game time with separate config
        // delays and play at the muzzle position.
        if (gun instanceof MP133Item) {
            schedulePumpSound(level, muzzlePos, ModSounds.MP133_SLIDE_OUT.get(), combatCfg.pumpSlideOutDelayTicks);
            schedulePumpSound(level, muzzlePos, ModSounds.MP133_SLIDE_IN.get(), combatCfg.pumpSlideInDelayTicks);
        }

        // Guns without a close-range sound fall back to their single fire sound.
        SoundEvent closeSound = gun.getFireSoundClose() != null ? gun.getFireSoundClose() : gun.getFireSound();
        // Subsonic rounds halve audible range, e.g. 200 becomes 100.
        double audibleRange = ammoIsSubsonic ? gun.getAudibleRange() * 0.5 : gun.getAudibleRange();
        GunshotSoundHandler.playGunshot(level, scav.position(),
                GunshotSoundHandler.GunSounds.of(closeSound,
                        gun.getFireSoundMid(), gun.getFireSoundFar(), gun.getFireSoundDistant()),
                SoundSource.HOSTILE, null, 1.0f, audibleRange);

        // Muzzle flash light at shooter's muzzle instantly
        MuzzleFlashLightEntity light = new MuzzleFlashLightEntity(
                ModEntities.MUZZLE_FLASH_LIGHT.get(), level);
        light.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);
        level.addFreshEntity(light);

        Vec3 lookDir = scav.getLookAngle();
        // With a nonzero count, the three offsets are Gaussian spread widths per axis, so scaling
        // them by the look vector stretches the 3 or 4 puffs along the line of fire; 0.08 sets
        // their random speed.
        level.sendParticles(ModParticles.MUZZLE_SMOKE.get(), muzzlePos.x, muzzlePos.y, muzzlePos.z,
                3 + scav.getRandom().nextInt(2), lookDir.x * 0.3, lookDir.y * 0.3 + 0.1, lookDir.z * 0.3, 0.08);

        // Two or three flash particles with zero speed stay at the muzzle.
        level.sendParticles(ModParticles.MUZZLE_FLASH.get(), muzzlePos.x, muzzlePos.y, muzzlePos.z,
                2 + scav.getRandom().nextInt(2), 0.05, 0.05, 0.05, 0.0);

        // Shell ejection offsets from the eye, in world coords: eject to the
        // right and forward of the eye.
        final double SHELL_RIGHT = 0.10;   // small nudge to the right
        final double SHELL_FORWARD = 0.50; // forward of the eye
        final double SHELL_DOWN = -0.0;   // level with the eye

        // Minecraft yaw gives forward (-sin, cos) and right (-cos, -sin); yaw 0 faces +Z with
        // right toward -X.
        double shellYawRad = Math.toRadians(scav.getYRot());
        double rightX = -Math.cos(shellYawRad);
        double rightZ = -Math.sin(shellYawRad);
        double fwdX = -Math.sin(shellYawRad);
        double fwdZ = Math.cos(shellYawRad);

        Vec3 eyePos = scav.getEyePosition();
        // At yaw 0 the casing spawns at eye.x - 0.10 and eye.z + 0.50, at eye height.
        double sx = eyePos.x + rightX * SHELL_RIGHT + fwdX * SHELL_FORWARD;
        double sy = eyePos.y + SHELL_DOWN;
        double sz = eyePos.z + rightZ * SHELL_RIGHT + fwdZ * SHELL_FORWARD;

        // Casings fly 0.25 to the right with ±0.025 jitter on X and Z and rise at 0.14 to 0.18.
        double svx = rightX * 0.25 + (scav.getRandom().nextFloat() - 0.5f) * 0.05;
        double svy = 0.14 + scav.getRandom().nextFloat() * 0.04;
        double svz = rightZ * 0.25 + (scav.getRandom().nextFloat() - 0.5f) * 0.05;

        ShellCasingEntity shell = new ShellCasingEntity(ModEntities.SHELL_CASING.get(), level);
        shell.setPos(sx, sy, sz);
        shell.setDeltaMovement(svx, svy, svz);
        shell.setCasingType(gun.getCasingType());
        level.addFreshEntity(shell);
    }

    /**
     * Repeats fire's registry lookup; returns the round's raw projectile count, and fire applies
     * the minimum of 1.
     */
    private static int resolvePelletCount(String chamberedRound, FirearmItem gun) {
        Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(chamberedRound));
        if (ammoItem instanceof AmmoItem ammo) {
            return ammo.getProjectileCount();
        }
        return gun.getPelletCount();
    }

    /**
     * A broad box grown by nearMissDistance + 1 gathers candidate SCAVs; the exact test measures
     * the eye's distance to the bullet segment.
     */
    private static void checkNearMisses(ServerLevel level,
                                        Vec3 muzzlePos, Vec3 segEnd,
                                        ScavEntity shooter, @Nullable LivingEntity hitEntity) {
        double nearMissDistance = ScavAiConfig.get().combat.nearMissDistance;
        AABB scanBox = new AABB(muzzlePos, segEnd).inflate(nearMissDistance + 1.0);
        for (ScavEntity other : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            // The shooter, the entity this pellet hit and dead SCAVs never react.
            if (other == shooter || other == hitEntity || !other.isAlive()) continue;
            Vec3 eyePos = other.getEyePosition();
            Vec3 closest = closestPointOnSegment(muzzlePos, segEnd, eyePos);
            if (closest.distanceTo(eyePos) <= nearMissDistance) {
                other.triggerFlinch();
                other.alertThreat(muzzlePos);
            }
        }
    }

    /**
     * Projects p onto segment ab and clamps to its ends; e.g. a=(0,0,0), b=(10,0,0), p=(4,2,0)
     * gives t=0.4, point (4,0,0), distance 2. A near-zero segment returns a.
     */
    private static Vec3 closestPointOnSegment(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        if (lenSq < 1.0e-8) return a;
        double t = Math.max(0.0, Math.min(1.0, p.subtract(a).dot(ab) / lenSq));
        return a.add(ab.scale(t));
    }

    /**
     * Clips repeatedly, stopping at the first block that is not see-through cover and stepping
     * past cover blocks; after 32 cover blocks a final plain clip is returned whatever it hits.
     */
    private static BlockHitResult traceThroughGlassAndFences(ScavEntity scav, ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 dir = to.subtract(from);
        // A zero-length trace is reported as a miss at its start.
        if (dir.lengthSqr() < 1.0e-8) {
            return BlockHitResult.miss(from, Direction.UP, BlockPos.containing(from));
        }
        dir = dir.normalize();
        for (int i = 0; i < 32; i++) {
            ClipContext blockClip = new ClipContext(
                    from,
                    to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    scav);
            BlockHitResult hit = level.clip(blockClip);
            if (hit.getType() == HitResult.Type.MISS) {
                return hit;
            }
            BlockState state = level.getBlockState(hit.getBlockPos());
            if (!ScavEntity.isSeeThroughCover(state)) {
                return hit;
            }
            // Cover other than iron bars, fences and fence gates gets entry and exit holes; those
            // three are passed without holes.
            boolean isGlass = state.getBlock() != Blocks.IRON_BARS &&
                    !state.is(BlockTags.FENCES) &&
                    !state.is(BlockTags.FENCE_GATES);
            Direction face = hit.getDirection();
            Vec3 entryLoc = hit.getLocation();
            // Default 0.05 step past the entry, kept when the ray grazes the face and no exit is
            // computed.
            Vec3 nextFrom = entryLoc.add(dir.scale(0.05));

            // The direction's component along the struck face's normal axis; near zero means the
            // ray runs along the face.
            double axisDir = switch (face.getAxis()) {
                case X -> dir.x;
                case Y -> dir.y;
                case Z -> dir.z;
            };
            if (Math.abs(axisDir) > 1.0e-5) {
                // Calculate both exit world position and new 'from' position
                Vec3 exitLoc = new AABB(hit.getBlockPos()).clip(entryLoc.add(dir.scale(2.0)), entryLoc).orElse(entryLoc);
                nextFrom = exitLoc.add(dir.scale(0.05));

                // Spawn both entry and exit holes in the same tick
                if (isGlass) {
                    spawnGlassHole(level, entryLoc, face.getStepX(), face.getStepY(), face.getStepZ());
                    // The exit hole faces the opposite way from the entry face.
                    spawnGlassHole(level, exitLoc, -face.getStepX(), -face.getStepY(), -face.getStepZ());
                }
            }

            from = nextFrom;
            // When the pass-through point lands within 0.05 of the target end, or past it, the
            // trace is reported as a miss there.
            if (from.distanceTo(to) < 0.05 || from.subtract(to).dot(dir) >= 0.0) {
                return BlockHitResult.miss(to, hit.getDirection(), BlockPos.containing(to));
            }
        }
        // Reached only after 32 see-through blocks; this final clip treats further cover as a
        // normal hit.
        return level.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, scav));
    }

    private static void spawnGlassHole(ServerLevel level, Vec3 pos, float nx, float ny, float nz) {
        // Type 3 marks glass holes for the impact entity.
        spawnBulletImpact(level, pos, nx, ny, nz, (byte) 3);
    }

    private static void spawnBulletImpact(ServerLevel level, Vec3 pos, float nx, float ny, float nz, byte hitType) {
        BulletImpactEntity impact = new BulletImpactEntity(
                ModEntities.BULLET_IMPACT.get(), level);
        impact.setPos(pos.x, pos.y, pos.z);
        impact.setImpactData(nx, ny, nz, hitType);
        level.addFreshEntity(impact);
    }

    private static boolean tryPenetrateWoodenDoor(ServerLevel level, BlockHitResult hit,
                                                  float penetrationPower, RandomSource random) {
        // Non-positive penetration or a missed trace never passes a door.
        if (penetrationPower <= 0.0f || hit.getType() == HitResult.Type.MISS) return false;
        if (!level.getBlockState(hit.getBlockPos()).is(BlockTags.WOODEN_DOORS)) return false;
        // Penetration is a percent chance, e.g. 30 gives 30%; 100 or more always penetrates.
        float chance = Mth.clamp(penetrationPower, 0.0f, 100.0f) / 100.0f;
        return random.nextFloat() < chance;
    }

    /**
     * Applies distance scaling: below effective range damage rises linearly up
     * to 1.5× at point blank; beyond it falls linearly toward 30 % at 2×
     * effective range.
     */
    private static float applyDistanceFalloff(float damage, double shotDist, double effectiveMetres) {
        // A non-positive effective distance disables scaling and avoids division by zero.
        if (effectiveMetres <= 0) return damage;
        if (shotDist < effectiveMetres) {
            // E.g. effective 50, shot 10: t=0.2, damage ×1.4.
            double t = Math.max(0, Math.min(1.0, shotDist / effectiveMetres));
            return damage * (float) (1.0 + (CLOSE_RANGE_BONUS_MULT - 1.0) * (1.0 - t));
        }
        double excess = shotDist - effectiveMetres;
        // E.g. effective 50, shot 75: excess 25, ×0.65; at 100 or more the 0.30 floor holds.
        float falloff = (float) Math.max(0.30, 1.0 - (excess / effectiveMetres) * 0.70);
        return damage * falloff;
    }

    /**
     * Maps a world-space hit position on the target to a body part using the
     * {@link BodyPartKinematics} pipeline.
     */
    private static BodyPart resolveHitPart(ScavEntity scav, LivingEntity target, Vec3 hitPos) {
        return BodyPartKinematics.resolve(target, hitPos);
    }

    private static boolean hasNearbyCreativePlayer(ServerLevel level, ScavEntity scav) {
        // Same 300-block radius (90,000 squared) as the fire animation broadcast.
        for (ServerPlayer p : level.getPlayers(pl -> pl.distanceToSqr(scav) < 90_000)) {
            if (p.isCreative()) return true;
        }
        return false;
    }
}
