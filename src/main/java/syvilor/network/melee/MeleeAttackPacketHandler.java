package syvilor.network.melee;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.EatingHandler;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.melee.SixKh5BayonetItem;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server: bayonet stab/chop hit detection. Triggered by the client sending a
 * {@link MeleeAttackPacket} while the scabbard slot is the active weapon slot
 * and holds a {@link syvilor.items.melee.SixKh5BayonetItem}.
 *
 * <p>The client plays the swing, the server does the authoritative hit
 * detection and damage. Players and scavs take body-part damage; other
 * living entities are hurt directly via {@code LivingEntity.hurt}.
 */
@EventBusSubscriber(modid = "syvilor")
public class MeleeAttackPacketHandler {

    /** Per-player attack cooldown in ticks (server time). */
    private static final long COOLDOWN_TICKS = 10L;
    /**
     * Keyed by player UUID, holding the game time of that player's last accepted swing.
     */
    private static final java.util.Map<UUID, Long> LAST_ATTACK_TICK = new java.util.concurrent.ConcurrentHashMap<>();

    /** Server ticks between click and the deferred damage apply, so the
     *  visible impact lines up with the strike of the swing animation. */
    private static final long CHOP_IMPACT_DELAY_TICKS = 4L;
    /**
     * Stab lands one tick sooner than chop. A click at tick T hits at T+3 for a stab and T+4 for a
     * chop.
     */
    private static final long HEAVY_IMPACT_DELAY_TICKS = 3L;

    /** A hit that's been seen by the client but not yet applied server-side
     *  because we're waiting for the animation to reach impact frame.
     *  tipPos + dir are captured at click time so the impact reflects the
     *  hands/aim the player actually swung from, not whatever the camera
     *  is pointing at when the delay elapses. */
    private record ScheduledMelee(
        ServerPlayer attacker,
        boolean heavy,
        net.minecraft.world.phys.Vec3 tipPos,
        net.minecraft.world.phys.Vec3 dirUnit,
        long impactGameTime
    ) {}

    /**
     * Plain list. It is only touched on the server thread, through enqueueWork and the server tick
     * event.
     */
    private static final java.util.List<ScheduledMelee> MELEE_QUEUE = new java.util.ArrayList<>();

    /** Recheck the queue each server tick. Damage applies only when the
     *  attacker is still alive and still online; the weapon is checked
     *  again when the hit is applied. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Skips creating an iterator on most ticks.
        if (MELEE_QUEUE.isEmpty()) return;
        java.util.Iterator<ScheduledMelee> it = MELEE_QUEUE.iterator();
        while (it.hasNext()) {
            ScheduledMelee m = it.next();
            // Swings that are not yet due stay queued for a later tick.
            if (m.attacker.level().getGameTime() < m.impactGameTime) continue;
            // Removed before the alive and online checks, so a swing whose attacker died or left
            // is dropped, not retried.
            it.remove();
            if (!m.attacker.isAlive() || event.getServer().getPlayerList()
                    .getPlayer(m.attacker.getUUID()) == null) continue;
            applyMeleeHit(m.attacker, m.heavy, m.tipPos, m.dirUnit);
        }
    }

    public static void handle(MeleeAttackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Anything other than a server player is ignored.
            if (!(context.player() instanceof ServerPlayer attacker)) return;
            // Inventory must be closed.
            if (attacker.containerMenu != attacker.inventoryMenu) return;
            // Not while eating.
            if (EatingHandler.isEating(attacker)) return;

            // The active weapon must be the bayonet in the scabbard slot.
            CharacterData character = attacker.getData(ModAttachments.CHARACTER.get());
            if (character == null) return;
            if (character.getActiveWeaponSlot() != EquipmentSlotType.SCABBARD) return;
            PlacedItem scabbard = character.getEquippedItem(EquipmentSlotType.SCABBARD);
            if (scabbard == null || scabbard.getItem() == null) return;
            ItemStack stack = scabbard.getItem().getStack();
            if (!(stack.getItem() instanceof SixKh5BayonetItem)) return;

            // Cooldown — prevents attack spam.
            long gameTime = attacker.level().getGameTime();
            Long last = LAST_ATTACK_TICK.get(attacker.getUUID());
            // Example: an accepted swing at tick 100 blocks every swing until tick 110.
            if (last != null && gameTime - last < COOLDOWN_TICKS) return;
            // Stamped when the swing is queued, so a swing that later misses or is dropped still
            // uses up the cooldown.
            LAST_ATTACK_TICK.put(attacker.getUUID(), gameTime);

            // Reuse the firearm fire-anim broadcast so other nearby players
            // see the third-person swing.
            boolean heavy = packet.heavy();
            syvilor.network.firearm.PlayerFireAnimPayload anim =
                new syvilor.network.firearm.PlayerFireAnimPayload(attacker.getId());
            for (ServerPlayer tracker : ((net.minecraft.server.level.ServerLevel) attacker.level())
                    .getPlayers(p -> p != attacker && p.distanceToSqr(attacker) < 10000.0)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(tracker, anim);
            }
            // Sanitise the aim point — a tip position more than 2 blocks from
            // the server's own eye position, or behind a block from it, is
            // replaced by a point just in front of the eyes, so a hand-crafted
            // packet can't move the trace.
            Vec3 tipPos = new Vec3(packet.tipX(), packet.tipY(), packet.tipZ());
            // 4.0 is the squared limit, which means 2 blocks.
            if (tipPos.distanceToSqr(attacker.getEyePosition(1f)) > 4.0
                    || attacker.level().clip(new net.minecraft.world.level.ClipContext(attacker.getEyePosition(1f),
                            tipPos, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                            net.minecraft.world.level.ClipContext.Fluid.NONE, attacker)).getType()
                            != net.minecraft.world.phys.HitResult.Type.MISS)
                tipPos = attacker.getEyePosition(1f).add(attacker.getLookAngle().scale(0.5));
            Vec3 dir = new Vec3(packet.dirX(), packet.dirY(), packet.dirZ());
            double dirLen = dir.length();
            // Use the packet's direction if it is close to unit length,
            // otherwise fall back to the server-side look angle.
            if (dirLen < 0.9 || dirLen > 1.1) dir = attacker.getLookAngle();
            else dir = dir.normalize();

            // Defer the actual damage until the animation reaches its impact
            // frame so the visible flesh impact lines up with the strike.
            long impactDelay = heavy ? HEAVY_IMPACT_DELAY_TICKS : CHOP_IMPACT_DELAY_TICKS;
            // The captured tip and direction are used at impact, not the attacker's pose at that
            // later tick.
            MELEE_QUEUE.add(new ScheduledMelee(attacker, heavy, tipPos, dir,
                attacker.level().getGameTime() + impactDelay));
        });
    }

    /** Runs the hit detection for a queued swing, using the tip position and
     *  direction captured at click time. Used by {@link #onServerTick}. */
    private static void applyMeleeHit(ServerPlayer attacker, boolean heavy,
                                      Vec3 tipPos, Vec3 dir) {
        CharacterData character = attacker.getData(ModAttachments.CHARACTER.get());
        if (character == null) return;
        if (character.getActiveWeaponSlot() != EquipmentSlotType.SCABBARD) return;
        PlacedItem scabbard = character.getEquippedItem(EquipmentSlotType.SCABBARD);
        if (scabbard == null || scabbard.getItem() == null) return;
        ItemStack stack = scabbard.getItem().getStack();
        // Checked again because the player may have switched slot or unequipped during the delay.
        if (!(stack.getItem() instanceof SixKh5BayonetItem weapon)) return;

        // Damage — stab/chop values come from the weapon item, scaled by the
        // melee power multiplier, with a 50% chance of an extra ×1.5 for
        // Elite Strength.
        float damage = heavy ? weapon.getStabDamage() : weapon.getChopDamage();
        // Example: a stab of 10 with a multiplier of 1.2 gives 12, and an Elite Strength roll
        // makes it 18.
        damage *= syvilor.skill.SkillEffects.meleePowerMultiplier(attacker);
        if (syvilor.skill.SkillEffects.hasEliteStrength(attacker)
                && attacker.getRandom().nextFloat() < 0.5f) damage *= 1.5f;

        // Finite raycast — stab and chop use the weapon's own reach distances.
        double reach = heavy ? weapon.getStabDistanceMeters() : weapon.getChopDistanceMeters();
        // The reach is measured from the blade tip, not the eyes.
        Vec3 reachEnd = tipPos.add(dir.scale(reach));
        LivingEntity target = null;
        Vec3 hitPoint = null;
        double closestDist = Double.MAX_VALUE;
        // Broad-phase box around the whole ray. The 0.6 margin keeps entities whose boxes overlap
        // the ray even if their origin lies outside it.
        AABB box = new AABB(tipPos, reachEnd).inflate(0.6);
        for (LivingEntity e : attacker.level().getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == attacker || !e.isAlive()) continue;
            // Inflate slightly so a ray grazing the edge of the hitbox
            // still connects.
            AABB entityBox = e.getBoundingBox().inflate(0.15);
            Vec3 hit = entityBox.contains(tipPos) ? tipPos : entityBox.clip(tipPos, reachEnd).orElse(null);
            if (hit == null) continue;
            // Squared distances keep the ordering, so the nearest entity along the ray wins.
            double dist = tipPos.distanceToSqr(hit);
            if (dist < closestDist) {
                closestDist = dist;
                target = e;
                hitPoint = hit;
            }
        }
        // Block collision shapes only; fluids never stop the swing.
        BlockHitResult blockHit = attacker.level().clip(new net.minecraft.world.level.ClipContext(
            tipPos, reachEnd,
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            attacker));
        // Block shielding — walls between the attacker and the target eat the
        // hit. Only suppresses when the block hit is closer than the entity hit.
        if (target != null && blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                && tipPos.distanceToSqr(blockHit.getLocation()) < tipPos.distanceToSqr(hitPoint) - 0.05D) {
            // The 0.05 margin is in squared blocks, so a block face flush with the target's box
            // does not cancel the hit.
            target = null;
        }
        if (target == null) {
            // No flesh target — if the raycast hit a block, spawn the
            // wall-impact decal at the block hit point.
            if (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS)
                spawnWallImpact(attacker, blockHit);
            return;
        }

        // Resolve which body part the hit point lies on.
        syvilor.medical.BodyPart part = syvilor.medical.BodyPartKinematics.resolve(target, hitPoint);
        // The body part is taken from the exact point where the ray entered the target's inflated
        // box, or from the tip when it starts inside that box.
        if (target instanceof ServerPlayer targetPlayer) {
            // Register as last attacker so a kill is attributed to the attacker.
            syvilor.event.BodyPartsHandler.setLastAttacker(targetPlayer.getUUID(), attacker);
            // Players go through the shared body-part damage path, with the tip as the source
            // position.
            syvilor.event.BodyPartsHandler.applyGunDamage(targetPlayer, part, damage, 0,
                tipPos, 0, 0, 0, 0, 0, 0, true);
        } else if (target instanceof syvilor.entity.ScavEntity scav) {
            syvilor.event.BodyPartsHandler.setLastAttacker(scav.getUUID(), attacker);
            // The attacker is recorded before the damage, as for players, so a kill from this hit
            // is credited.
            scav.applyBodyPartDamage(part, damage, tipPos, attacker, 0, 0, 0, 0, 0, 0, 0, true);
        } else {
            // Other living entities take plain player-attack damage.
            target.hurt(attacker.damageSources().playerAttack(attacker), damage);
        }
        // Floating damage number over this hit for the attacker.
        syvilor.network.firearm.DamageNumberPayload dmgPayload =
            new syvilor.network.firearm.DamageNumberPayload(
                hitPoint.x, hitPoint.y + 0.5, hitPoint.z,
                damage, (byte) part.ordinal(), "");
        // hitPoint is never null here because it is set together with target. The number floats
        // 0.5 above the contact point.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(attacker, dmgPayload);

        // Each landed hit awards MELEE and STRENGTH experience.
        syvilor.skill.SkillManager.award(attacker, syvilor.skill.Skill.MELEE, syvilor.skill.SkillXpRules.MELEE_PER_HIT);
        syvilor.skill.SkillManager.award(attacker, syvilor.skill.Skill.STRENGTH, 1);

        // Visual: same impact entity the bullet path uses, with the body
        // surface type.
        spawnFleshImpact(attacker, hitPoint, heavy);
    }

    /** Spawn a one-shot flesh impact at the contact point, facing back
     *  towards the attacker, and play the weapon-strike sound. */
    private static void spawnFleshImpact(ServerPlayer attacker, Vec3 hitPoint, boolean heavy) {
        syvilor.entity.BulletImpactEntity decal =
            new syvilor.entity.BulletImpactEntity(
                syvilor.entity.ModEntities.BULLET_IMPACT.get(), attacker.level());
        decal.setPos(hitPoint.x, hitPoint.y, hitPoint.z);
        // Unit vector from the contact point back to the attacker's eyes, used as the decal
        // facing.
        Vec3 toAttacker = attacker.getEyePosition(1f).subtract(hitPoint).normalize();
        decal.setImpactData(
            (float) toAttacker.x,
            (float) toAttacker.y,
            (float) toAttacker.z,
            (byte) 1); // 1 = body
        attacker.level().addFreshEntity(decal);
        // Strike sound — knockback sound for the stab, strong-attack sound
        // for the chop.
        attacker.level().playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
            heavy
                ? net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_KNOCKBACK
                : net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_STRONG,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1.0f);
    }

    /** Wall-impact decal for melee swings that contact a block instead of
     *  flesh. Decal normal is the hit-block face outward, surface byte
     *  from the hit block. */
    private static void spawnWallImpact(ServerPlayer attacker,
                                        net.minecraft.world.phys.BlockHitResult blockHit) {
        Vec3 pos = blockHit.getLocation();
        net.minecraft.core.Direction face = blockHit.getDirection();
        byte hitType = classifySurface(attacker.level(), blockHit.getBlockPos());
        syvilor.entity.BulletImpactEntity decal =
            new syvilor.entity.BulletImpactEntity(
                syvilor.entity.ModEntities.BULLET_IMPACT.get(), attacker.level());
        decal.setPos(pos.x, pos.y, pos.z);
        // Face steps are -1, 0 or 1 on each axis, giving the outward normal of the struck face.
        decal.setImpactData(face.getStepX(), face.getStepY(), face.getStepZ(), hitType);
        attacker.level().addFreshEntity(decal);
    }

    /** Resolve decal surface type from the hit block, using the same
     *  classification as the bullet impact entity. */
    private static byte classifySurface(net.minecraft.world.level.Level level,
                                        net.minecraft.core.BlockPos pos) {
        // Delegates so melee and bullet decals always classify surfaces the same way.
        return syvilor.entity.BulletImpactEntity.classifySurface(level, pos);
    }
}
