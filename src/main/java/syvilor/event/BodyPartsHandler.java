/*
 * Routes all player damage through per-part HP. Gun and melee hits arrive through applyGunDamage;
 * onPlayerDamage zeroes every other vanilla damage event and spreads it over the legs, all parts
 * or one resolved part. Both paths end in afterChange, which syncs the parts, sets vanilla health
 * to the parts' share of their maximum and calls kill once the player is finished. onPlayerTick
 * runs the timed effects every tick and calls afterChange only when something changed.
 * LAST_ATTACKERS is filled on each hit and consumed by kill, and KILLING marks the one hurt call
 * kill makes so onPlayerDamage lets it through.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.medical.BleedTable;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.Contusion;
import syvilor.medical.DamageOverflow;
import syvilor.medical.FractureChance;
import syvilor.medical.FreshWound;
import syvilor.medical.HitboxResolver;
import syvilor.medical.Poisoning;
import syvilor.network.death.DeathInfoPayload;
import syvilor.network.medical.BloodDecalPayload;
import syvilor.network.medical.HitHudEffectPayload;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.quest.QuestEvents;
import syvilor.raid.RaidKillEntry;
import syvilor.raid.RaidKillTracker;
import syvilor.reputation.ReputationData;
import syvilor.skill.SkillEffects;
import syvilor.stance.StanceType;
import syvilor.util.ArmorUtil;
import syvilor.util.SpeedModifierUtil;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Per-body-part damage for players. Shots and stabs come in through
 * {@link #applyGunDamage}; every other damage a player takes (falls, explosions, mobs) is turned
 * into body-part damage here as well. The vanilla health bar only mirrors the parts' total.
 * A destroyed head or thorax, or a body with no HP left, kills the player; the last attacker is
 * credited with the kill.
 */
@EventBusSubscriber(modid = "syvilor")
public class BodyPartsHandler {

    /** Who last hurt an entity (player or scav), for kill credit and the death screen. */
    private record LastAttacker(UUID id, String name, String weapon, Vec3 position, LivingEntity entity) {}

    /**
     * Keyed by victim UUID and overwritten on every hit, so it always names the most recent
     * attacker. An entry leaves only when kill removes it or clearAllLastAttackers empties the
     * map. A concurrent map because it is static and shared by every player.
     */
    private static final Map<UUID, LastAttacker> LAST_ATTACKERS = new ConcurrentHashMap<>();
    /** Players being killed by this handler; their final hit is let through to vanilla health. */
    private static final Set<UUID> KILLING = ConcurrentHashMap.newKeySet();

    /** A hit of this size fills the red HUD flash completely. */
    private static final float FULL_HUD_FLASH_DAMAGE = 40f;

    /** A player's weapon is the one in the character's active weapon slot; a scav's is its main hand. */
    public static void setLastAttacker(UUID victimId, LivingEntity attacker) {
        // A null attacker leaves any earlier entry in place, so the previous attacker keeps the
        // credit.
        if (attacker == null) return;
        ItemStack weapon = attacker instanceof ServerPlayer player ? activeWeapon(player) : attacker.getMainHandItem();
        // "-" is the same placeholder kill sends when no attacker is known, so the death screen
        // shows one form for both cases.
        String weaponName = weapon.isEmpty() ? "-" : weapon.getHoverName().getString();
        // The position is a snapshot taken at this hit; kill measures the reported kill distance
        // from it, not from where the attacker stands at the moment of death.
        LAST_ATTACKERS.put(victimId, new LastAttacker(attacker.getUUID(), attacker.getName().getString(),
                weaponName, attacker.position(), attacker));
    }

    private static ItemStack activeWeapon(ServerPlayer player) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        // The weapon comes from the character's active weapon slot, not from the vanilla main
        // hand.
        EquipmentSlotData slot = character.getSlot(character.getActiveWeaponSlot());
        // A missing or empty slot gives EMPTY, which setLastAttacker turns into "-".
        return slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
    }

    public static void clearAllLastAttackers() {
        LAST_ATTACKERS.clear();
    }

    /** A bullet hit; see the full form. */
    public static void applyGunDamage(ServerPlayer player, BodyPart part, float damage, float penetration,
                                      Vec3 sourcePos, float bleedChanceModifier, float heavyBleedChanceModifier,
                                      float armorDamageModifier, float ricochetModifier,
                                      float fragmentChance, float fragmentDamageMultiplier) {
        // Delegates with melee false, so every call through this overload goes through armour,
        // fragments and the gun fracture roll.
        applyGunDamage(player, part, damage, penetration, sourcePos, bleedChanceModifier,
                heavyBleedChanceModifier, armorDamageModifier, ricochetModifier,
                fragmentChance, fragmentDamageMultiplier, false);
    }

    /**
     * Applies one hit to {@code part}. Bullets go through the helmet or vest first (a face hit
     * skips the helmet but is halved); melee hits ignore armour, though the Light Vests skill
     * lessens them on a light vest's wearer. Then come the limb scaling, an optional fragment to
     * another part, the bleed and fracture rolls, the sync and the death check.
     */
    public static void applyGunDamage(ServerPlayer player, BodyPart part, float damage, float penetration,
                                      Vec3 sourcePos, float bleedChanceModifier, float heavyBleedChanceModifier,
                                      float armorDamageModifier, float ricochetModifier,
                                      float fragmentChance, float fragmentDamageMultiplier, boolean melee) {
        // A player already dying takes no further part damage, no stats and no second afterChange,
        // which would otherwise reach kill again.
        if (player.isDeadOrDying()) return;
        RandomSource rng = player.getRandom();
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        ReputationData rep = player.getData(ModAttachments.REPUTATION);

        // dealt carries the damage through each reduction in turn: face multiplier, armour, vest
        // skill, health absorption, then the part's scaling.
        float dealt = damage;
        if (!melee) {
            // Only a HEAD hit can be a face hit, and whether it is depends on where the shot came
            // from relative to the player.
            boolean faceHit = part == BodyPart.HEAD && ArmorUtil.isFaceHit(player, sourcePos);
            if (faceHit) dealt *= ArmorUtil.FACE_HIT_DAMAGE_MULTIPLIER;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // A head hit is checked against the headwear slot; every other part goes against the
            // body armour slot.
            EquipmentSlotType armorSlot = part == BodyPart.HEAD ? EquipmentSlotType.HEADWEAR : EquipmentSlotType.BODY_ARMOR;
            float before = dealt;
            dealt = ArmorUtil.applyArmorReduction(part, dealt, penetration, character.getSlot(armorSlot),
                    faceHit, armorDamageModifier, ricochetModifier, rng, player);
            // Only a reduction is counted, rounded to whole HP: 40 damage cut to 25 adds 15
            // absorbed.
            if (before > dealt) rep.addDamageAbsorbedByArmor(Math.round(before - dealt));
            // A bullet glancing off the helmet still rings the head.
            if (ArmorUtil.consumeLastRicochet() && part == BodyPart.HEAD) {
                Contusion.apply(player, Contusion.HELMET_RICOCHET_TICKS);
            }
        } else if (wearsLightVest(player)) {
            dealt *= SkillEffects.lightVestMeleeDamageMultiplier(player);
        }
        // Applies to melee and bullets alike. With an absorption of 0.1, 30 damage becomes 27.
        dealt *= 1f - SkillEffects.healthDamageAbsorption(player);
        // Part scaling comes last, after every reduction, so it scales the damage that actually
        // reaches the body.
        dealt = part.scaleIncomingDamage(dealt);

        // Captured before the damage so a limb counts as lost only on the hit that takes it from
        // above 0 to 0 or below; a limb already at 0 is not counted again.
        boolean wasAlive = data.get(part) > 0f;
        DamageOverflow.apply(data, part, dealt);
        // Only bullets can fragment. The fragment hits a different random part for dealt times the
        // multiplier (30 at 0.5 gives 15); it is not counted for limb loss and rolls no bleed or
        // fracture of its own.
        if (!melee && fragmentChance > 0f && rng.nextFloat() < fragmentChance) {
            DamageOverflow.apply(data, BodyPart.randomOther(part, rng), dealt * fragmentDamageMultiplier);
        }
        if (wasAlive && data.get(part) <= 0f && part.isLimb()) rep.incrementLimbsLost();

        // The bleed roll uses the primary part and the full dealt value, together with the per-hit
        // modifiers and the bleeding skill multiplier.
        BleedTable.maybeStartBleed(data, part, dealt, rng, bleedChanceModifier, heavyBleedChanceModifier,
                SkillEffects.bleedingChanceMultiplier(player));
        // The melee roll ignores penetration and the fracture skill multiplier; the gun roll uses
        // both.
        boolean fracture = melee
                ? FractureChance.rollMeleeFracture(part, dealt, rng)
                : FractureChance.rollGunFracture(part, dealt, penetration, rng, SkillEffects.fractureChanceMultiplier(player));
        // The fracture counter in reputation rises only when the part was not already fractured.
        if (fracture && !data.isFractured(part)) {
            data.setFractured(part, true);
            rep.incrementFractures();
        }

        // The flash scales with the damage after all reductions: 20 dealt gives 0.5, and anything
        // from 40 up gives the full 1.
        PacketDistributor.sendToPlayer(player, new HitHudEffectPayload(Math.min(1f, dealt / FULL_HUD_FLASH_DAMAGE)));
        BloodDecalPayload blood = new BloodDecalPayload(player.getX(), player.getY(), player.getZ());
        PacketDistributor.sendToPlayer(player, blood);
        // The victim and every player tracking them get the blood decal.
        PacketDistributor.sendToPlayersTrackingEntity(player, blood);
        // Runs last, after every change to the parts, because it may kill the player.
        afterChange(player, data);
    }

    /** A vest of light material (aramid, aluminium, UHMWPE) in the body armour slot. */
    private static boolean wearsLightVest(ServerPlayer player) {
        // The slot is used without a null check, so the body armour slot must always exist on the
        // character.
        EquipmentSlotData slot = player.getData(ModAttachments.CHARACTER.get()).getSlot(EquipmentSlotType.BODY_ARMOR);
        return !slot.isEmpty() && slot.getItem().getItem().getStack().getItem() instanceof EquipmentBaseItem vest
                && ArmorUtil.isLightMaterial(vest.getArmorMaterial());
    }

    /**
     * Every other damage a player takes goes to the body parts, and vanilla health follows them.
     * Falls land on the legs, explosions on every part, anything else on the part facing the
     * source.
     */
    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent.Pre event) {
        // Only server-side players are handled; every other entity keeps vanilla damage.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The hurt call made by kill passes through unchanged, so the Float.MAX_VALUE hit reaches
        // vanilla health.
        if (KILLING.contains(player.getUUID())) return;
        // SafeZoneHandler cancels all damage there.
        if (player.level().dimension().equals(RaidGameplayEvents.SAFE_ZONE_KEY)) return;
        DamageSource source = event.getSource();
        String type = source.getMsgId();
        // Kill commands and the void go straight through.
        if ("genericKill".equals(type) || "outOfWorld".equals(type)) return;
        // The amount is read first, then vanilla damage is set to 0, so vanilla health changes
        // only through afterChange.
        float amount = event.getNewDamage();
        event.setNewDamage(0f);
        // Zero or negative damage stops here, but only after the vanilla damage has already been
        // zeroed.
        if (amount <= 0f) return;

        // Self-inflicted damage does not replace the recorded attacker; getEntity is the causing
        // entity, such as a projectile's shooter.
        if (source.getEntity() instanceof LivingEntity attacker && attacker != player) {
            setLastAttacker(player.getUUID(), attacker);
        }
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        RandomSource rng = player.getRandom();
        // Absorption is applied once, before the amount is split between parts.
        amount *= 1f - SkillEffects.healthDamageAbsorption(player);

        // A fall counts toward no reputation stats, unlike the fractures from applyGunDamage.
        if ("fall".equals(type)) {
            // Split over both legs, each may break.
            for (BodyPart leg : new BodyPart[]{BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG}) {
                DamageOverflow.apply(data, leg, amount / 2f);
                // The fracture roll sees twice the whole amount, four times each leg's share: a 10
                // damage fall puts 5 on each leg and rolls each leg as if hit for 20.
                if (FractureChance.rollMeleeFracture(leg, amount * 2f, rng)) data.setFractured(leg, true);
            }
        } else if (type.startsWith("explosion")) {
            BodyPart[] parts = BodyPart.values();
            for (BodyPart part : parts) {
                // Each part receives twice its even share before scaling, so the unscaled total
                // across the body is double the event's amount; 14 damage spreads 28 in all.
                float share = part.scaleIncomingDamage(amount / parts.length * 2f);
                DamageOverflow.apply(data, part, share);
                BleedTable.maybeStartBleed(data, part, share, rng, 0f, 0f, SkillEffects.bleedingChanceMultiplier(player));
                if (FractureChance.rollExplosionFracture(part, share, rng, SkillEffects.fractureChanceMultiplier(player))) {
                    data.setFractured(part, true);
                }
            }
        } else {
            // Any other damage lands on the single part HitboxResolver picks for the source, with
            // a bleed roll but no fracture roll.
            BodyPart part = HitboxResolver.resolve(player, source);
            float dealt = part.scaleIncomingDamage(amount);
            DamageOverflow.apply(data, part, dealt);
            BleedTable.maybeStartBleed(data, part, dealt, rng, 0f, 0f, SkillEffects.bleedingChanceMultiplier(player));
        }
        // Here the flash uses the amount before the split and part scaling.
        PacketDistributor.sendToPlayer(player, new HitHudEffectPayload(Math.min(1f, amount / FULL_HUD_FLASH_DAMAGE)));
        afterChange(player, data);
    }

    /** Bleeding, poisoning, fresh wounds, the contusion timer and the movement speed run once per tick. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Timers and effects stop once the player is dying.
        if (player.isDeadOrDying()) return;
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        // tickCount is per player, so each player's intervals run on their own phase.
        int tick = player.tickCount;
        boolean changed = false;

        if (tick % BleedTable.LIGHT_TICK_INTERVAL == 0) changed |= BleedTable.tickLight(data);
        if (tick % BleedTable.HEAVY_TICK_INTERVAL == 0) changed |= BleedTable.tickHeavy(data);
        // Every 20 ticks, once a second.
        if (tick % 20 == 0) {
            // Fresh wounds age 20 ticks at a time, matching this once-a-second branch.
            changed |= data.tickFreshWounds(20);
            if (Poisoning.isActive(player)) {
                // Poisoning always counts as a change and is spread over the parts still alive.
                damageAllAlive(data, Poisoning.DAMAGE_PER_SECOND * SkillEffects.poisonForceMultiplier(player));
                changed = true;
            }
        }
        // Only sprinting players roll, once per SPRINT_ROLL_INTERVAL ticks.
        if (player.isSprinting() && tick % FreshWound.SPRINT_ROLL_INTERVAL == 0) {
            changed |= FreshWound.rollStrainBleed(data, player.getRandom(), FreshWound.SPRINT_BLEED_CHANCE);
        }

        int contusion = player.getData(ModAttachments.CONTUSION_TICKS.get());
        if (contusion > 0) {
            player.setData(ModAttachments.CONTUSION_TICKS.get(), contusion - 1);
            // The contusion countdown is synced to the client only on the tick it reaches 0, not
            // on every decrement.
            if (contusion - 1 == 0) Contusion.sync(player);
        }
        int augmentin = player.getData(ModAttachments.AUGMENTIN_BUFF_TICKS);
        // The Augmentin buff counts down silently with no client sync.
        if (augmentin > 0) player.setData(ModAttachments.AUGMENTIN_BUFF_TICKS, augmentin - 1);

        // Parts are synced only when something changed, so a quiet tick sends no packet.
        if (changed) afterChange(player, data);
        // Speed modifiers are recomputed every tick whether or not the parts changed.
        applySpeedModifiers(player, data);
    }

    /**
     * Movement speed follows the worn gear's penalties (the body armour's lessened by the vest
     * skill of its material), legs at 0 HP, fractured legs, Strength and, while crouching,
     * Covert Movement. Gear penalties are percents; the modifiers take fractions.
     */
    private static void applySpeedModifiers(ServerPlayer player, BodyPartHpData data) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        // Both totals are fractions summed over every equipment slot, since more than one slot can
        // carry a penalty.
        double backpack = 0.0, armor = 0.0;
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            PlacedItem placed = character.getEquippedItem(type);
            Item item = placed == null ? null : placed.getItem().getStack().getItem();
            if (item instanceof BackpackItem worn) backpack += worn.getMovementSpeedPenalty() / 100.0;
            // Only EquipmentBaseItem gear adds an armour penalty; slots holding anything else are
            // skipped after the backpack check.
            if (!(item instanceof EquipmentBaseItem gear)) continue;
            ArmorMaterial material = gear.getArmorMaterial();
            // The vest skills touch only the body armour slot; heavy material is tested before
            // light, and any other material keeps the full penalty.
            float skill = type != EquipmentSlotType.BODY_ARMOR ? 1f
                    : ArmorUtil.isHeavyMaterial(material) ? SkillEffects.heavyVestMovementPenaltyMultiplier(player)
                    : ArmorUtil.isLightMaterial(material) ? SkillEffects.lightVestMovementPenaltyMultiplier(player) : 1f;
            // A 10 percent penalty with a skill multiplier of 0.8 adds 0.08.
            armor += gear.getMovementSpeedPenalty() * skill / 100.0;
        }
        // Each modifier is set to its current value on every call, so removing gear drops its
        // penalty on the next tick.
        SpeedModifierUtil.set(player, SpeedModifierUtil.BACKPACK_PENALTY, backpack);
        SpeedModifierUtil.set(player, SpeedModifierUtil.ARMOR_PENALTY, armor);
        // Each leg at 0 HP or below feeds the leg penalty; the two booleans let it tell one leg
        // from both.
        SpeedModifierUtil.set(player, SpeedModifierUtil.LEG_BLACK, SpeedModifierUtil.legPenalty(
                data.get(BodyPart.LEFT_LEG) <= 0f, data.get(BodyPart.RIGHT_LEG) <= 0f));
        SpeedModifierUtil.set(player, SpeedModifierUtil.LEG_FRACTURE, SpeedModifierUtil.legPenalty(
                data.isFractured(BodyPart.LEFT_LEG), data.isFractured(BodyPart.RIGHT_LEG)));
        SpeedModifierUtil.set(player, SpeedModifierUtil.STRENGTH_BONUS, SkillEffects.movementSpeedBonus(player));
        boolean crouching = player.getData(ModAttachments.STANCE) == StanceType.CROUCHING;
        SpeedModifierUtil.set(player, SpeedModifierUtil.COVERT_MOVEMENT_BONUS,
                crouching ? SkillEffects.covertMovementSpeedBonus(player) : 0.0);
    }

    /** Spread evenly over the parts still alive. */
    private static void damageAllAlive(BodyPartHpData data, float total) {
        // Living parts are counted before any damage is applied, so the split is fixed even if a
        // part dies during the loop.
        int alive = 0;
        for (BodyPart part : BodyPart.values()) if (data.get(part) > 0f) alive++;
        // With no part alive nothing is applied, which also avoids dividing by zero.
        if (alive == 0) return;
        for (BodyPart part : BodyPart.values()) {
            // Each living part gets an equal share: 3 damage over 3 living parts is 1 each.
            if (data.get(part) > 0f) DamageOverflow.apply(data, part, total / alive);
        }
    }

    /** Syncs the parts, mirrors them on the health bar, and kills the player if they are done. */
    public static void afterChange(ServerPlayer player, BodyPartHpData data) {
        // Parts are synced even on the path that kills, so the client sees the final state.
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        // A destroyed head or thorax is fatal on its own, whatever HP the other parts still have.
        boolean dead = data.get(BodyPart.HEAD) <= 0f || data.get(BodyPart.THORAX) <= 0f || data.totalHp() <= 0f;
        if (dead) {
            kill(player);
            return;
        }
        float fraction = data.totalHp() / data.totalMaxHp();
        // Health is at least 1 so vanilla never kills on its own; only kill ends the player. A
        // total of 220 of 440 with a max health of 20 gives 10.
        player.setHealth(Math.max(1f, player.getMaxHealth() * fraction));
    }

    private static void kill(ServerPlayer player) {
        // The entry is removed, so an attacker is credited for one death only.
        LastAttacker attacker = LAST_ATTACKERS.remove(player.getUUID());
        String location = RaidTimerHandler.getPlayerMapName(player.getUUID());
        // Outside a raid map, the dimension path names the location.
        if (location == null) location = player.level().dimension().location().getPath();
        // With no known attacker the distance is 0 and the names are "-".
        double distance = attacker != null ? attacker.position().distanceTo(player.position()) : 0.0;
        PacketDistributor.sendToPlayer(player, new DeathInfoPayload(
                attacker != null ? attacker.name() : "-", location,
                attacker != null ? attacker.weapon() : "-", distance, false));
        // Runs before the hurt call, while the gear is still on the player.
        stampDogtag(player, attacker != null ? attacker.name() : "-", attacker != null ? attacker.weapon() : "-");

        // Only player killers get the kill credit and raid kill entry; a scav killer still names
        // the damage source below.
        if (attacker != null && attacker.entity() instanceof ServerPlayer killer) {
            creditKill(killer, player, location, distance, attacker.weapon());
        }

        // A player killer gives a player-attack source, any other recorded attacker a mob-attack
        // source, and no attacker a generic one.
        DamageSource source = attacker != null && attacker.entity() instanceof ServerPlayer killer
                ? player.damageSources().playerAttack(killer)
                : attacker != null ? player.damageSources().mobAttack(attacker.entity())
                : player.damageSources().generic();
        // KILLING is set before hurt and cleared in finally, so onPlayerDamage lets this hit
        // through and the flag never outlives the call, even if hurt throws.
        KILLING.add(player.getUUID());
        try {
            player.hurt(source, Float.MAX_VALUE);
        } finally {
            KILLING.remove(player.getUUID());
        }
    }

    /**
     * In a raid the dogtag names the killer and weapon the death screen names, with the seconds spent
     * in the raid, before it goes onto the corpse with the gear. Outside a raid it is left as it is.
     */
    static void stampDogtag(ServerPlayer player, String killer, String weapon) {
        EquipmentSlotData dogtag = player.getData(ModAttachments.CHARACTER.get()).getSlot(EquipmentSlotType.DOGTAG);
        // Needs both an active raid timer and a dogtag in its slot; the slot itself is assumed
        // never null.
        if (!RaidTimerHandler.hasActiveTimer(player.getUUID()) || dogtag.isEmpty()) return;
        ItemStack tag = dogtag.getItem().getItem().getStack();
        tag.set(ModDataComponents.DOGTAG_KILLER.get(), killer);
        tag.set(ModDataComponents.DOGTAG_WEAPON.get(), weapon);
        tag.set(ModDataComponents.DOGTAG_TIME_SURVIVED.get(), RaidTimerHandler.getRaidElapsedSeconds(player.getUUID()));
    }

    private static void creditKill(ServerPlayer killer, ServerPlayer victim, String location,
                                   double distance, String weapon) {
        ReputationData killerRep = killer.getData(ModAttachments.REPUTATION);
        killerRep.incrementKillsCount();
        ReputationData victimRep = victim.getData(ModAttachments.REPUTATION);
        CharacterData victimCharacter = victim.getData(ModAttachments.CHARACTER.get());
        // A missing character or side gives "UNKNOWN".
        String faction = victimCharacter != null && victimCharacter.getSide() != null
                ? victimCharacter.getSide().name() : "UNKNOWN";
        // The order is the 1-based position of this kill in the killer's raid list, read before
        // the new entry is added.
        int order = RaidKillTracker.getKills(killer.getUUID()).size() + 1;
        RaidKillTracker.addKill(killer.getUUID(), new RaidKillEntry(order, location,
                RaidTimerHandler.getRaidElapsedSeconds(killer.getUUID()), victim.getName().getString(),
                victimRep.getLevel(), faction, distance, weapon));
        QuestEvents.onKill(killer, true);
    }
}
