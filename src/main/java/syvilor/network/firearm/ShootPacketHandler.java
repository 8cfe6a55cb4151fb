/*
 * Resolves a player's shot on the server. handle validates the sender and the weapon state, spends
 * the chambered round, and hands a checked muzzle and aim to fire; it then re-chambers, ejects a
 * casing and syncs the slot. fire reads the round's ammo stats and splits the round into pellets.
 * For each pellet it traces blocks through traceThroughGlassAndFences and tryPenetrateWoodenDoor,
 * picks the nearest living entity before the block hit, and scales damage by applyDistanceFalloff
 * before routing it to players, scavs or plain entities. Hits feed onHit for the damage number,
 * statistics and XP, and each pellet path is tested for near misses and flybys. All state lives on
 * the gun stack and the character and reputation attachments; this class keeps none.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.BulletImpactEntity;
import syvilor.entity.BulletTracerEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.MuzzleFlashLightEntity;
import syvilor.entity.ScavEntity;
import syvilor.entity.ShellCasingEntity;
import syvilor.event.BodyPartsHandler;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.WeaponHeat;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartKinematics;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.particle.ModParticles;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.sounds.BulletWhizHandler;
import syvilor.sounds.GunshotSoundHandler;
import syvilor.util.TickTaskQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of a shot from the player's active weapon. The client only says where the muzzle
 * is and where it aims; the server checks the weapon can fire, spends the chambered round, traces
 * each projectile and applies the damage, the same way a SCAV shot is resolved.
 */
public class ShootPacketHandler {

    /** How far a player's bullet is traced, in blocks. */
    private static final double BULLET_RANGE = 256.0;
    /** A reported muzzle farther than this from the eye is not trusted; the eye is used instead. */
    private static final double MAX_MUZZLE_OFFSET = 3.0;
    /** A reported aim more than this far off the player's own look is replaced by the look. */
    private static final double MIN_AIM_LOOK_DOT = Math.cos(Math.toRadians(45.0));
    /** Distance the trace is pushed past a penetrated wooden door. */
    private static final double DOOR_PENETRATION_STEP = 0.35;
    /** Damage multiplier at zero distance, as for SCAV shots. */
    private static final float CLOSE_RANGE_BONUS_MULT = 1.5f;

    /**
     * Runs on the server thread via enqueueWork. Every guard returns silently, so a packet from a
     * dead, spectating or unarmed player, or one whose gun is reloading, jammed, broken, cooling
     * down or missing parts, changes nothing and sends nothing back.
     */
    public static void handle(ShootPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel level)) return;
            if (player.isDeadOrDying() || player.isSpectator()) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
            if (activeSlot == null) return;
            EquipmentSlotData slot = character.getSlot(activeSlot);
            if (slot == null || slot.isEmpty()) return;
            // The gun is read from the active weapon slot, not the player's hand, and that slot is
            // the one resynced after the stack changes.
            ItemStack gunStack = slot.getItem().getItem().getStack();
            if (!(gunStack.getItem() instanceof FirearmItem gun)) return;

            long now = level.getGameTime();
            if (!gun.hasRequiredParts(gunStack)) return;
            if (gun.isReloading(gunStack) || gun.isJammed(gunStack)) return;
            if (gun.getWeaponDurability(gunStack) <= 0.0f) return;
            if (gun.isOnCooldown(gunStack, now)) return;
            // An empty chamber is a dry fire: nothing happens on the server.
            if (!gun.hasChamberRound(gunStack)) return;

            // Stamped before the jam roll, so the tick of a jammed attempt is recorded too.
            gun.setLastShotTick(gunStack, now);
            // Heat is registered before the jam roll, so the roll sees this shot's heat. A jammed
            // shot keeps its round in the chamber until the slide is racked.
            int weaponHeat = WeaponHeat.onShot(gunStack, now);
            // A jam ends the shot here: no durability wear, projectile, casing, reputation or XP.
            // Only the slot is synced so the client sees the jammed state.
            if (gun.tryJam(gunStack, weaponHeat, level.random)) {
                CharacterSyncUtil.syncSlot(player, character, activeSlot);
                return;
            }
            // Wear is applied with this shot's heat, and only for shots that actually fire.
            gun.damageWeaponDurability(gunStack, weaponHeat, player);

            // The round id must be read before the chamber is cleared. It may be null, in which
            // case fire falls back to the gun's own damage and pellet count.
            String chamberedRound = gun.getChamberedRound(gunStack);
            gun.clearChamber(gunStack);
            fire(player, level, gun, chamberedRound, muzzleOf(player, packet), aimOf(player, packet));

            // The next round comes up from the magazine; an empty gun locks open.
            if (!gun.chamberFromMag(gunStack)) {
                gun.setSlideLocked(gunStack, true);
            }
            // A casing is ejected for every fired round, including the last one that locks the
            // slide open.
            scheduleShellCasing(player, gun.getCasingType(), gun.getShellEjectDelayTicks());

            ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
            // One round is counted per shot, however many pellets it fires.
            rep.addAmmoUsed(1);
            SkillManager.award(player, Skill.WEAPON_MAINTENANCE, SkillXpRules.WEAPON_MAINTENANCE_PER_SHOT);

            // Players tracking the shooter are told to play the shooter's fire animation.
            PacketDistributor.sendToPlayersTrackingEntity(player, new PlayerFireAnimPayload(player.getId()));
            CharacterSyncUtil.syncSlot(player, character, activeSlot);
        });
    }

    /**
     * Accepts the client's muzzle only if it lies within MAX_MUZZLE_OFFSET of the eye and no
     * collidable block stands between eye and muzzle; otherwise the eye is the origin. Example: a
     * muzzle reported 0.8 blocks ahead but inside a wall clips that wall, so the eye is used and
     * the shot can't start on the wall's far side.
     */
    private static Vec3 muzzleOf(ServerPlayer player, ShootPacket packet) {
        Vec3 muzzle = new Vec3(packet.muzzleX(), packet.muzzleY(), packet.muzzleZ());
        Vec3 eye = player.getEyePosition();
        if (muzzle.distanceTo(eye) > MAX_MUZZLE_OFFSET) return eye;
        BlockHitResult wall = player.level().clip(new ClipContext(eye, muzzle,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return wall.getType() == HitResult.Type.MISS ? muzzle : eye;
    }

    /** Direction from the muzzle to the aim point, or the player's look when that is off. */
    private static Vec3 aimOf(ServerPlayer player, ShootPacket packet) {
        Vec3 look = player.getLookAngle();
        Vec3 muzzle = muzzleOf(player, packet);
        Vec3 aim = new Vec3(packet.aimX(), packet.aimY(), packet.aimZ()).subtract(muzzle);
        // An aim point within 0.001 blocks of the muzzle gives no usable direction, so the look
        // vector is used.
        if (aim.lengthSqr() < 1.0e-6) return look;
        Vec3 dir = aim.normalize();
        // The dot of two unit vectors is the cosine of the angle between them. MIN_AIM_LOOK_DOT is
        // about 0.707, so a dot of 0.9 (about 26 degrees off) keeps the aim, while 0.5 (60 degrees
        // off) falls back to the look.
        return dir.dot(look) >= MIN_AIM_LOOK_DOT ? dir : look;
    }

    /**
     * Traces every projectile of the spent round and applies its hit, then plays the shot for
     * everyone around. Mirrors the SCAV shot: ammo stats, spread, glass and fence pass-through,
     * wooden-door penetration and distance falloff.
     */
    private static void fire(ServerPlayer player, ServerLevel level, FirearmItem gun, String round,
                             Vec3 muzzlePos, Vec3 dir) {
        // Defaults apply when the round is null or doesn't resolve to an AmmoItem: the gun's base
        // damage and pellet count, and zero for every ammo modifier.
        float ammoDamage = gun.getBaseDamage();
        float penetration = 0.0f;
        float accuracyModifier = 0.0f;
        float bleedChance = 0.0f;
        float heavyBleedChance = 0.0f;
        float armorDamage = 0.0f;
        float ricochet = 0.0f;
        float fragmentChance = 0.0f;
        float fragmentDamage = 0.0f;
        boolean tracerRound = false;
        boolean subsonic = false;
        int pelletCount = gun.getPelletCount();
        // The round string is parsed as a registry id. An item that isn't an AmmoItem leaves all
        // defaults in place.
        Item ammoItem = round != null ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(round)) : null;
        if (ammoItem instanceof AmmoItem ammo) {
            ammoDamage = ammo.getDamage();
            penetration = ammo.getPenetration();
            accuracyModifier = ammo.getAccuracyModifier();
            bleedChance = ammo.getBleedChanceModifier();
            heavyBleedChance = ammo.getHeavyBleedChanceModifier();
            armorDamage = ammo.getArmorDamageModifier();
            ricochet = ammo.getRicochetModifier();
            fragmentChance = ammo.getFragmentChance();
            fragmentDamage = ammo.getFragmentDamageMultiplier();
            tracerRound = ammo.isTracer();
            subsonic = ammo.isSubsonic();
            pelletCount = ammo.getProjectileCount();
        }
        // Clamped so a zero or negative projectile count still fires one pellet and the division
        // below never divides by zero.
        pelletCount = Math.max(1, pelletCount);
        // A multi-pellet round splits its damage evenly across the pellets.
        if (pelletCount > 1) ammoDamage = ammoDamage / pelletCount;

        // The ammo accuracy modifier is a percentage: +20 shrinks the spread to 0.8x.
        double accuracyMult = accuracyModifier != 0.0f ? (1.0 - accuracyModifier / 100.0) : 1.0;
        // Pellet spread is added only for multi-pellet rounds. A negative accuracy modifier widens
        // the base spread, e.g. -50 gives 1.5x.
        double pelletSpreadRad = pelletCount > 1 ? Math.toRadians(gun.getPelletSpreadDegrees()) : 0.0;
        // Example: accuracy 3 and modifier 20 give 3 * 0.02 = 0.06 degrees, about 0.00105 rad,
        // times 0.8 = about 0.00084 rad, plus any pellet spread.
        double spreadRad = Math.toRadians(gun.getAccuracyMOA() * 0.02) * accuracyMult + pelletSpreadRad;
        // The reference axis must not be near-parallel to dir, or the cross product collapses
        // toward zero. Steep up or down shots therefore use the X axis.
        Vec3 axisRef = Math.abs(dir.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = dir.cross(axisRef).normalize();
        // right and up are unit vectors perpendicular to dir and to each other, so ox and oy tilt
        // the pellet sideways and vertically by roughly that many radians when the offsets are
        // small.
        Vec3 up = right.cross(dir).normalize();
        RandomSource random = player.getRandom();

        for (int pellet = 0; pellet < pelletCount; pellet++) {
            // Triangular spread in [-spreadRad, spreadRad], clustered on the aim line.
            double ox = (random.nextDouble() - random.nextDouble()) * spreadRad;
            double oy = (random.nextDouble() - random.nextDouble()) * spreadRad;
            // Normalized after offsetting so the trace below spans exactly BULLET_RANGE blocks.
            Vec3 bulletDir = dir.add(right.scale(ox)).add(up.scale(oy)).normalize();
            Vec3 endPos = muzzlePos.add(bulletDir.scale(BULLET_RANGE));

            // The block trace runs first, so entities are only searched up to the first block the
            // pellet can't pass.
            BlockHitResult blockHit = traceThroughGlassAndFences(player, level, muzzlePos, endPos);
            // Only one wooden door can be penetrated per pellet.
            if (tryPenetrateWoodenDoor(level, blockHit, penetration, random)) {
                Direction face = blockHit.getDirection();
                spawnBulletImpact(level, blockHit.getLocation(), face.getStepX(), face.getStepY(), face.getStepZ(),
                        BulletImpactEntity.HIT_WOOD);
                // The new trace starts DOOR_PENETRATION_STEP along the pellet past the door's
                // face, so it begins beyond the thin door panel instead of striking it again.
                Vec3 afterDoor = blockHit.getLocation().add(bulletDir.scale(DOOR_PENETRATION_STEP));
                blockHit = traceThroughGlassAndFences(player, level, afterDoor, endPos);
            }
            // segEnd is where the pellet stops: the block it hit, or full range on a miss.
            Vec3 segEnd = blockHit.getType() != HitResult.Type.MISS ? blockHit.getLocation() : endPos;

            // The closest living entity the pellet passes before the block hit is struck.
            LivingEntity hitEntity = null;
            Vec3 hitPoint = null;
            double closest = Double.MAX_VALUE;
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(muzzlePos, segEnd).inflate(1.0))) {
                if (entity == player || !entity.isAlive() || entity.isSpectator()) continue;
                // Each box is grown by 0.3 to make hits a little forgiving. A muzzle already
                // inside a box, as when pressed against a target, is taken as the hit point at
                // distance zero.
                AABB box = entity.getBoundingBox().inflate(0.3);
                Vec3 point = box.contains(muzzlePos) ? muzzlePos : box.clip(muzzlePos, segEnd).orElse(null);
                if (point == null) continue;
                double dist = muzzlePos.distanceTo(point);
                if (dist < closest) {
                    closest = dist;
                    hitEntity = entity;
                    hitPoint = point;
                }
            }

            Vec3 impactPos = null;
            byte impactType = BulletImpactEntity.HIT_BLOCK;
            float nx = 0, ny = 0, nz = 0;
            if (hitEntity != null) {
                // The body part comes from where the hit point lies on the entity; damage is then
                // scaled for that part and for range before being routed by entity kind.
                BodyPart part = BodyPartKinematics.resolve(hitEntity, hitPoint);
                float damage = gun.getDamageForBodyPart(part, ammoDamage);
                damage = applyDistanceFalloff(damage, muzzlePos.distanceTo(hitPoint), gun.getEffectiveDistance());

                // Players and scavs get part-aware damage with every ammo modifier, and both
                // record the shooter as last attacker. Any other living entity takes plain
                // player-attack damage with no part handling.
                if (hitEntity instanceof ServerPlayer target) {
                    BodyPartsHandler.setLastAttacker(target.getUUID(), player);
                    BodyPartsHandler.applyGunDamage(target, part, damage, penetration, muzzlePos,
                            bleedChance, heavyBleedChance, armorDamage, ricochet, fragmentChance, fragmentDamage);
                } else if (hitEntity instanceof ScavEntity scav) {
                    BodyPartsHandler.setLastAttacker(scav.getUUID(), player);
                    scav.applyBodyPartDamage(part, damage, muzzlePos, player, penetration,
                            bleedChance, heavyBleedChance, armorDamage, ricochet, fragmentChance, fragmentDamage);
                } else {
                    hitEntity.hurt(player.damageSources().playerAttack(player), damage);
                }
                // onHit runs for each pellet that strikes, so every pellet of a multi-pellet round
                // sends its own damage number and counts as its own hit.
                onHit(player, gun, hitPoint, damage, part, round);

                impactPos = hitPoint;
                impactType = BulletImpactEntity.HIT_FLESH;
                // A flesh impact faces back toward the muzzle, whereas a block impact uses the
                // struck face's normal.
                Vec3 back = muzzlePos.subtract(hitPoint).normalize();
                nx = (float) back.x;
                ny = (float) back.y;
                nz = (float) back.z;
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                impactPos = blockHit.getLocation();
                Direction face = blockHit.getDirection();
                nx = face.getStepX();
                ny = face.getStepY();
                nz = face.getStepZ();
            }

            // A pellet that hits nothing within range spawns no impact.
            if (impactPos != null) spawnBulletImpact(level, impactPos, nx, ny, nz, impactType);

            if (tracerRound) {
                // A tracer runs to the impact point, or to full range on a miss.
                double tracerDistance = impactPos != null ? muzzlePos.distanceTo(impactPos) : BULLET_RANGE;
                BulletTracerEntity tracer = new BulletTracerEntity(ModEntities.BULLET_TRACER.get(), level);
                tracer.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);
                tracer.setup(muzzlePos, bulletDir, gun.getMuzzleVelocity(), tracerDistance);
                level.addFreshEntity(tracer);
            }

            // Scavs the bullet passes close to flinch and turn toward the shooter.
            checkNearMisses(level, muzzlePos, segEnd, hitEntity);
            // Subsonic rounds make no whiz.
            if (!subsonic) BulletWhizHandler.checkFlybys(level, muzzlePos, segEnd, player, hitEntity);
        }

        // The shooter hears the shot on their own client, so only everyone else is sent it here.
        SoundEvent closeSound = gun.getFireSoundClose() != null ? gun.getFireSoundClose() : gun.getFireSound();
        // Subsonic rounds are heard at half the gun's audible range, e.g. 200 blocks becomes 100.
        double audibleRange = subsonic ? gun.getAudibleRange() * 0.5 : gun.getAudibleRange();
        GunshotSoundHandler.playGunshot(level, player.position(),
                GunshotSoundHandler.GunSounds.of(closeSound,
                        gun.getFireSoundMid(), gun.getFireSoundFar(), gun.getFireSoundDistant()),
                SoundSource.PLAYERS, player, 1.0f, audibleRange);

        // The flash light and particles are spawned once per shot at the muzzle, not once per
        // pellet; the particle count is 2 or 3.
        MuzzleFlashLightEntity light = new MuzzleFlashLightEntity(ModEntities.MUZZLE_FLASH_LIGHT.get(), level);
        light.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);
        level.addFreshEntity(light);
        level.sendParticles(ModParticles.MUZZLE_FLASH.get(), muzzlePos.x, muzzlePos.y, muzzlePos.z,
                2 + random.nextInt(2), 0.05, 0.05, 0.05, 0.0);
    }

    /** Damage number for the shooter, hit statistics and weapon-class XP. */
    private static void onHit(ServerPlayer player, FirearmItem gun, Vec3 hitPoint, float damage,
                              BodyPart part, String round) {
        // The number appears half a block above the hit point. The body part travels as its
        // ordinal in one byte, and a null round travels as an empty string.
        PacketDistributor.sendToPlayer(player, new DamageNumberPayload(
                hitPoint.x, hitPoint.y + 0.5, hitPoint.z, damage, (byte) part.ordinal(),
                round != null ? round : ""));

        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        rep.incrementHitsCount();
        // Damage is rounded to a whole number for reputation, e.g. 12.5 becomes 13.
        rep.addDamageDealtToBody(Math.round(damage));

        Skill skill = SkillXpRules.forWeaponClass(gun.getWeaponClass());
        // A weapon class with no mapped skill earns no XP.
        if (skill != null) {
            SkillManager.award(player, skill,
                    SkillEffects.weaponMasteryXp(player, gun.getWeaponClass(), SkillXpRules.WEAPON_HIT_XP_SCALE));
        }
    }

    /**
     * Spawns a spent casing beside the player after delayTicks (at once for 0), thrown to the right
     * of where the player faces. Used for fired rounds and for live rounds ejected by racking.
     */
    public static void scheduleShellCasing(ServerPlayer player, ShellCasingEntity.CasingType casingType,
                                           int delayTicks) {
        // Wrapped so it can run later. It reads the player's level, position and facing at run
        // time and does nothing if the player has been removed by then.
        Runnable spawn = () -> {
            if (!(player.level() instanceof ServerLevel level) || player.isRemoved()) return;
            double yawRad = Math.toRadians(player.getYRot());
            // At yaw 0 the player faces +Z, so forward is (0, 1) and right is (-1, 0); the casing
            // therefore flies to the player's right.
            double rightX = -Math.cos(yawRad);
            double rightZ = -Math.sin(yawRad);
            double fwdX = -Math.sin(yawRad);
            double fwdZ = Math.cos(yawRad);
            Vec3 eye = player.getEyePosition();
            RandomSource random = player.getRandom();

            ShellCasingEntity shell = new ShellCasingEntity(ModEntities.SHELL_CASING.get(), level);
            // Spawned 0.10 to the right, 0.50 forward and 0.1 below the eye.
            shell.setPos(eye.x + rightX * 0.10 + fwdX * 0.50, eye.y - 0.1, eye.z + rightZ * 0.10 + fwdZ * 0.50);
            // Mostly sideways at 0.25 with up to 0.025 random drift on each horizontal axis, and
            // 0.14 to 0.18 upward.
            shell.setDeltaMovement(
                    rightX * 0.25 + (random.nextFloat() - 0.5f) * 0.05,
                    0.14 + random.nextFloat() * 0.04,
                    rightZ * 0.25 + (random.nextFloat() - 0.5f) * 0.05);
            shell.setCasingType(casingType);
            level.addFreshEntity(shell);
        };
        if (delayTicks <= 0) {
            spawn.run();
        } else {
            // Scheduled for the server tick count plus delayTicks, e.g. a delay of 3 at tick 1000
            // targets tick 1003.
            TickTaskQueue.schedule(new TickTask(player.getServer().getTickCount() + delayTicks, spawn));
        }
    }

    /**
     * The scan box is padded by the near-miss distance plus one block. Each living scav except the
     * struck entity has its eye projected onto the pellet segment, and it flinches and turns if
     * the nearest point lies within that distance.
     */
    private static void checkNearMisses(ServerLevel level, Vec3 muzzlePos, Vec3 segEnd, LivingEntity hitEntity) {
        double nearMissDistance = syvilor.entity.ai.ScavAiConfig.get().combat.nearMissDistance;
        AABB scanBox = new AABB(muzzlePos, segEnd).inflate(nearMissDistance + 1.0);
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (scav == hitEntity || !scav.isAlive()) continue;
            Vec3 eye = scav.getEyePosition();
            Vec3 ab = segEnd.subtract(muzzlePos);
            double lenSq = ab.lengthSqr();
            // t is clamped to [0, 1] so the nearest point never leaves the segment. Example:
            // muzzle at the origin, segEnd (10,0,0), eye at (4,1,0) gives t = 40/100 = 0.4,
            // closest point (4,0,0), distance 1. A zero-length segment uses t = 0, the muzzle
            // itself.
            double t = lenSq < 1.0e-8 ? 0.0 : Math.max(0.0, Math.min(1.0, eye.subtract(muzzlePos).dot(ab) / lenSq));
            if (muzzlePos.add(ab.scale(t)).distanceTo(eye) <= nearMissDistance) {
                scav.triggerFlinch();
                scav.alertThreat(muzzlePos);
            }
        }
    }

    /**
     * Passes glass, iron bars, fences and gates (what SCAVs see through) up to 32 times and
     * returns the first solid hit or a miss.
     */
    private static BlockHitResult traceThroughGlassAndFences(ServerPlayer player, ServerLevel level, Vec3 from, Vec3 to) {
        // A zero-length trace can't be normalized, so it returns a miss at its start.
        Vec3 dir = to.subtract(from);
        if (dir.lengthSqr() < 1.0e-8) {
            return BlockHitResult.miss(from, Direction.UP, BlockPos.containing(from));
        }
        dir = dir.normalize();
        // Each pass clips from the current start. A see-through block is stepped over and the loop
        // goes on; any other block, or a miss, ends it.
        for (int i = 0; i < 32; i++) {
            BlockHitResult hit = level.clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.getType() == HitResult.Type.MISS) return hit;
            BlockState state = level.getBlockState(hit.getBlockPos());
            if (!ScavEntity.isSeeThroughCover(state)) return hit;

            Direction face = hit.getDirection();
            Vec3 entry = hit.getLocation();
            // The default next start is 0.05 past the entry. It stays in use when the ray runs
            // parallel to the struck face's axis and no exit is computed.
            Vec3 nextFrom = entry.add(dir.scale(0.05));
            double axisDir = switch (face.getAxis()) {
                case X -> dir.x;
                case Y -> dir.y;
                case Z -> dir.z;
            };
            if (Math.abs(axisDir) > 1.0e-5) {
                // Clipping the block's full cube from two blocks ahead back toward the entry finds
                // the far face, where the ray leaves the block; two blocks is beyond any point of
                // a unit cube along the ray. With no intersection, the entry is used.
                Vec3 exit = new AABB(hit.getBlockPos()).clip(entry.add(dir.scale(2.0)), entry).orElse(entry);
                nextFrom = exit.add(dir.scale(0.05));
                // Iron bars, fences and gates are passed without marks. Other see-through blocks
                // get an impact on entry and on exit, with the exit mark facing the opposite way.
                if (!state.is(net.minecraft.world.level.block.Blocks.IRON_BARS)
                        && !state.is(BlockTags.FENCES) && !state.is(BlockTags.FENCE_GATES)) {
                    spawnBulletImpact(level, entry, face.getStepX(), face.getStepY(), face.getStepZ(),
                            BulletImpactEntity.HIT_GLASS);
                    spawnBulletImpact(level, exit, -face.getStepX(), -face.getStepY(), -face.getStepZ(),
                            BulletImpactEntity.HIT_GLASS);
                }
            }
            from = nextFrom;
            // Ends as a miss once the next start is within 0.05 of the end or has moved past it
            // along the ray.
            if (from.distanceTo(to) < 0.05 || from.subtract(to).dot(dir) >= 0.0) {
                return BlockHitResult.miss(to, hit.getDirection(), BlockPos.containing(to));
            }
        }
        // After 32 passes, the last clip is returned as it is, whatever block it found.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    private static void spawnBulletImpact(ServerLevel level, Vec3 pos, float nx, float ny, float nz, byte hitType) {
        BulletImpactEntity impact = new BulletImpactEntity(ModEntities.BULLET_IMPACT.get(), level);
        impact.setPos(pos.x, pos.y, pos.z);
        impact.setImpactData(nx, ny, nz, hitType);
        level.addFreshEntity(impact);
    }

    /** Penetration is read as a percent chance to pass a wooden door. */
    private static boolean tryPenetrateWoodenDoor(ServerLevel level, BlockHitResult hit, float penetration,
                                                  RandomSource random) {
        // A round with no penetration, or a pellet that hit nothing, never passes a door.
        if (penetration <= 0.0f || hit.getType() == HitResult.Type.MISS) return false;
        if (!level.getBlockState(hit.getBlockPos()).is(BlockTags.WOODEN_DOORS)) return false;
        // Example: penetration 40 passes 40 percent of the time; 100 or more always passes.
        return random.nextFloat() < Mth.clamp(penetration, 0.0f, 100.0f) / 100.0f;
    }

    /**
     * Below the effective range damage rises linearly up to 1.5x at point blank; beyond it falls
     * toward 30% at twice the effective range.
     */
    private static float applyDistanceFalloff(float damage, double shotDist, double effective) {
        // A non-positive effective distance leaves damage unchanged and avoids dividing by zero.
        if (effective <= 0) return damage;
        if (shotDist < effective) {
            double t = Math.max(0, Math.min(1.0, shotDist / effective));
            // Example with effective distance 50: at 25 blocks t = 0.5, giving 1 + 0.5 * 0.5 =
            // 1.25x; at 0 blocks the multiplier is 1.5x.
            return damage * (float) (1.0 + (CLOSE_RANGE_BONUS_MULT - 1.0) * (1.0 - t));
        }
        double excess = shotDist - effective;
        // Example with effective distance 50: at 75 blocks the excess is 25, giving 1 - 0.5 * 0.7
        // = 0.65x; at 100 blocks and beyond the 0.30x floor holds.
        return damage * (float) Math.max(0.30, 1.0 - (excess / effective) * 0.70);
    }
}
