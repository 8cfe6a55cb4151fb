/*
 * Server-side AI raider entity. It holds the combat, perception, gear and body-part state that the
 * goals in syvilor.entity.ai query and change, plus the client hooks that choose its animation.
 * Each server tick it rolls gear once, ages the blackboard timers, drops or scans for a target,
 * updates the retreat and cover flags, applies bleed damage and, when gear has changed, resyncs
 * the loadout tag. All damage goes into BodyPartHpData first, and vanilla health only mirrors the
 * parts. Death goes through killBy and hurt so die() can spawn the corpse. Carried items are
 * reached through findStored and useStored, which walk pockets, then the rig, then the backpack.
 */
package syvilor.entity;

import syvilor.character.CharacterData;
import syvilor.client.ClientAnimClock;
import syvilor.entity.ai.ScavAiConfig;
import syvilor.entity.ai.ScavBlackboard;
import syvilor.entity.ai.ScavExploreLandmarkGoal;
import syvilor.entity.ai.ScavExtractGoal;
import syvilor.entity.ai.ScavGrenadeGoal;
import syvilor.entity.ai.ScavGroupFollowGoal;
import syvilor.entity.ai.ScavHealGoal;
import syvilor.entity.ai.ScavLootBlockContainerGoal;
import syvilor.entity.ai.ScavLootGroundContainerGoal;
import syvilor.entity.ai.ScavLostContactGoal;
import syvilor.entity.ai.ScavOutOfAmmoGoal;
import syvilor.entity.ai.ScavPickupItemGoal;
import syvilor.entity.ai.ScavRangedAttackGoal;
import syvilor.entity.ai.ScavReloadGoal;
import syvilor.entity.ai.ScavReturnPatrolGoal;
import syvilor.entity.ai.ScavSearchLootGoal;
import syvilor.entity.ai.ScavSplintGoal;
import syvilor.entity.ai.ScavSuspiciousGoal;
import syvilor.entity.ai.ScavTakeCoverGoal;
import syvilor.event.DeathHandler;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.medical.MedkitItem;
import syvilor.loot.ContainerLootGenerator;
import syvilor.medical.BleedLevel;
import syvilor.medical.BleedTable;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.DamageOverflow;
import syvilor.medical.FractureChance;
import syvilor.medical.HitboxResolver;
import syvilor.network.medical.BloodDecalPayload;
import syvilor.network.scav.SyncScavEquipmentPacket;
import syvilor.quest.QuestEvents;
import syvilor.util.ArmorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The AI raider. Behaviour lives in the goals of {@code syvilor.entity.ai}; this class holds the
 * state they read and write: the carried gear (a {@link CharacterData}, the same shape a player
 * has), per-body-part HP, the perception memory ({@link ScavBlackboard}), the reload countdown and
 * the aim latch. Gear is rolled on the first server tick and sent to watching clients as an NBT
 * tag; on death the gear becomes a scav corpse.
 */
public class ScavEntity extends PathfinderMob implements GeoEntity {

    /**
     * Synced so clients can play the heal loop. Only setMedkitInUse writes it.
     */
    private static final EntityDataAccessor<Boolean> DATA_HEALING =
            SynchedEntityData.defineId(ScavEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Mirrors hasCoverAlarm on every server tick. Clients do not hold the blackboard, so they rely
     * on this flag to choose the prone poses.
     */
    private static final EntityDataAccessor<Boolean> DATA_RETREATING =
            SynchedEntityData.defineId(ScavEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Recomputed only every COVER_CHECK_INTERVAL ticks, so it can lag the real cover state by up
     * to that many ticks.
     */
    private static final EntityDataAccessor<Boolean> DATA_BEHIND_COVER =
            SynchedEntityData.defineId(ScavEntity.class, EntityDataSerializers.BOOLEAN);

    /** Client ticks the fire clip plays after a shot, counted on {@link ClientAnimClock}. */
    private static final int SHOOT_ANIM_WINDOW = 5;
    /**
     * Server ticks isFlinching stays true after a hit. Each hit restarts the count rather than
     * adding to it.
     */
    private static final int FLINCH_TICKS = 10;
    /** Ticks a suspicious scav only turns toward the noise before walking to it. */
    private static final int SUSPICION_LOOK_TICKS = 20;
    /** A pause longer than this between shots at one target restarts the sustained-fire streak. */
    private static final int SUSTAINED_FIRE_GAP_TICKS = 40;
    /**
     * A scan runs only on ticks whose count is a multiple of this while there is no target, so a
     * player entering view is noticed within five ticks.
     */
    private static final int VISION_SCAN_INTERVAL = 5;
    /** Half-angle of the view cone is 60 degrees. */
    private static final double VIEW_CONE_COS = 0.5;
    /** Players this close are noticed whatever the scav faces. */
    private static final double CLOSE_AWARENESS_SQR = 4.0 * 4.0;
    /**
     * How often computeBehindCover runs its block raycast.
     */
    private static final int COVER_CHECK_INTERVAL = 10;

    /** Carried gear: equipment slots, pockets and the active weapon slot. */
    private final CharacterData loadout = new CharacterData();
    /**
     * Not final because readAdditionalSaveData replaces it with the decoded object. Callers should
     * fetch it through getBodyParts rather than keep a reference.
     */
    private BodyPartHpData bodyParts = new BodyPartHpData();
    /**
     * Timed memories of threat, suspicious noise and lost contact. tickAll ages them once per
     * server tick.
     */
    private final ScavBlackboard blackboard = new ScavBlackboard();
    /**
     * GeckoLib's per-instance animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Saved with the entity, so a scav loaded from disk never rolls a second loadout on top of its
     * saved one.
     */
    private boolean loadoutRolled;
    /**
     * Set by gear changes and by loading. tick sends one sync packet and clears it, so many
     * changes in one tick cost only one packet.
     */
    private boolean equipmentDirty;
    /**
     * The idle return point. It is the scav's position on its first server tick, or the saved
     * anchor after a load.
     */
    @Nullable
    private Vec3 patrolAnchor;
    /**
     * A plain flag that the landmark goal sets and reads through the accessors below.
     */
    private boolean exploringLandmark;
    /**
     * Marks the current suspicion as a gunshot, which stops hearFootstep from overwriting it while
     * the suspicion is active.
     */
    private boolean investigatingGunshot;
    private int flinchTicks;
    /**
     * Zero when not reloading. tickReloadCountdown lowers it and finishes the reload on the step
     * from 1 to 0.
     */
    private int reloadTicksRemaining;
    /**
     * Not written to the save data, so after a reload the scav may loot the same containers again.
     */
    private final Set<BlockPos> lootedBlocks = new HashSet<>();
    /**
     * Entities are tracked by UUID rather than by reference.
     */
    private final Set<UUID> lootedEntities = new HashSet<>();

    // Aim latch: one aim point on the target, kept for a few bursts.
    @Nullable
    private LivingEntity latchedTarget;
    /**
     * An offset from the target's feet position. Null means a new aim point must be rolled.
     */
    @Nullable
    private Vec3 latchedAimOffset;
    /**
     * Counts down in onBurstFinished; reaching 0 clears the latch.
     */
    private int latchBurstsRemaining;

    // Sustained fire: consecutive shots at the same target.
    @Nullable
    private LivingEntity sustainedTarget;
    /**
     * Between 1 and sustainedFireMaxShots once any shot has been registered.
     */
    private int sustainedStreak;
    /**
     * The game time of the previous registered shot, used to measure the gap to the next one.
     */
    private long lastSustainedShotTick;

    /** Set while this entity kills itself through hurt, so the final hit reaches vanilla health. */
    private boolean killing;
    /**
     * Stops a second die() call from spawning a second corpse.
     */
    private boolean corpseSpawned;

    // Client side: last fire packet, on the client animation clock.
    private long fireTick = Long.MIN_VALUE / 2;
    /**
     * Flipped on every shot so movementController can alternate between the A and B fire
     * animations.
     */
    private boolean fireAnimToggle;

    public ScavEntity(EntityType<? extends ScavEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The base health of 100 only scales the health bar; updateHealthFromBody sets the actual
     * health from the body-part fraction.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    /**
     * All three flags start false. Each accessor declared above must be defined here before
     * entityData can read or write it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEALING, false);
        builder.define(DATA_RETREATING, false);
        builder.define(DATA_BEHIND_COVER, false);
    }

    /**
     * Lower numbers win: a running goal is displaced only by one with a smaller priority value, so
     * goals sharing a number (heal and splint, the four loot goals) do not interrupt each other.
     * Mob calls this from its constructor on the server, before this class's field initialisers
     * run, so goal constructors must not read those fields.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new ScavTakeCoverGoal(this));
        this.goalSelector.addGoal(2, new ScavReloadGoal(this));
        this.goalSelector.addGoal(3, new ScavHealGoal(this));
        this.goalSelector.addGoal(3, new ScavSplintGoal(this));
        this.goalSelector.addGoal(4, new ScavOutOfAmmoGoal(this));
        this.goalSelector.addGoal(5, new ScavGrenadeGoal(this));
        this.goalSelector.addGoal(6, new ScavRangedAttackGoal(this));
        this.goalSelector.addGoal(7, new ScavLostContactGoal(this));
        this.goalSelector.addGoal(8, new ScavSuspiciousGoal(this));
        this.goalSelector.addGoal(9, new ScavSearchLootGoal(this));
        this.goalSelector.addGoal(9, new ScavLootGroundContainerGoal(this));
        this.goalSelector.addGoal(9, new ScavLootBlockContainerGoal(this));
        this.goalSelector.addGoal(9, new ScavPickupItemGoal(this));
        this.goalSelector.addGoal(10, new ScavExtractGoal(this));
        this.goalSelector.addGoal(11, new ScavGroupFollowGoal(this));
        this.goalSelector.addGoal(12, new ScavReturnPatrolGoal(this));
        this.goalSelector.addGoal(13, new ScavExploreLandmarkGoal(this));
    }

    // ---------- Tick ----------

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-side state; clients animate only from synced data and
        // packets.
        if (level().isClientSide() || !isAlive()) return;

        // Stacks are stored in the order they were rolled, so a rig or backpack must come before
        // the items meant to go inside it. The result of tryStoreOrEquip is ignored, so a stack
        // that fits nowhere is lost.
        if (!loadoutRolled) {
            loadoutRolled = true;
            // The java.util.Random is seeded from the entity's own random, so the loot roll
            // follows that sequence.
            for (ItemStack stack : ContainerLootGenerator.rollScavBodyLoot(new Random(getRandom().nextLong()))) {
                tryStoreOrEquip(stack);
            }
        }
        // Set only once; an anchor loaded from the save is kept.
        if (patrolAnchor == null) patrolAnchor = position();

        // The timers are aged before any of this tick's checks read them.
        blackboard.tickAll();
        if (flinchTicks > 0) flinchTicks--;

        LivingEntity target = getTarget();
        // A dead target, or one in another level, is dropped. Because of the else branch, a new
        // scan waits for a later tick whose count matches the interval.
        if (target != null && (!target.isAlive() || target.level() != level())) {
            setTarget(null);
        } else if (target == null && tickCount % VISION_SCAN_INTERVAL == 0) {
            scanForTarget();
        }

        // Retreating means exactly that the cover alarm is active. The scav sprints only while
        // actually moving along a path, and never while crouched.
        boolean retreating = hasCoverAlarm();
        entityData.set(DATA_RETREATING, retreating);
        setSprinting(retreating && !isShiftKeyDown() && !getNavigation().isDone());
        if (tickCount % COVER_CHECK_INTERVAL == 0) {
            entityData.set(DATA_BEHIND_COVER, computeBehindCover());
        }

        boolean bled = false;
        // Light and heavy bleeds tick on their own intervals; on a tick that is a multiple of
        // both, both run.
        if (tickCount % BleedTable.LIGHT_TICK_INTERVAL == 0) bled |= BleedTable.tickLight(bodyParts);
        if (tickCount % BleedTable.HEAVY_TICK_INTERVAL == 0) bled |= BleedTable.tickHeavy(bodyParts);
        // Health is recomputed only when a bleed did damage. A lethal bleed kills with no
        // attacker, which gives a generic damage source.
        if (bled && updateHealthFromBody()) killBy(null);

        // Checked last, so gear changed anywhere earlier in this tick goes out in the same packet.
        if (equipmentDirty) {
            equipmentDirty = false;
            PacketDistributor.sendToPlayersTrackingEntity(this,
                    new SyncScavEquipmentPacket(getId(), buildEquipmentTagForSync()));
        }
    }

    /** Nearest visible survival player in range and in the view cone (or very close) becomes the target. */
    private void scanForTarget() {
        // bestDistSqr starts at the squared maximum range and shrinks to each accepted player's
        // distance, so the nearest qualifying player is the one kept.
        double range = ScavAiConfig.get().combat.maxRange;
        double bestDistSqr = range * range;
        // Pitch is fixed at 0, so the cone is tested against the horizontal head direction. The
        // dot product of two unit vectors is the cosine of the angle between them.
        Vec3 look = Vec3.directionFromRotation(0.0f, getYHeadRot());
        Player best = null;
        for (Player player : level().players()) {
            if (!player.isAlive() || player.isCreative() || player.isSpectator()) continue;
            double distSqr = distanceToSqr(player);
            if (distSqr > bestDistSqr) continue;
            Vec3 toPlayer = player.getEyePosition().subtract(getEyePosition()).normalize();
            // Example: a player straight ahead gives a dot of 1 and is in view. One at 90 degrees
            // to the side gives 0, which is below 0.5, so that player is seen only within 4
            // blocks.
            boolean inView = distSqr <= CLOSE_AWARENESS_SQR || toPlayer.dot(look) >= VIEW_CONE_COS;
            // Line of sight is checked only after the range and cone tests pass.
            if (inView && hasLineOfSight(player)) {
                best = player;
                bestDistSqr = distSqr;
            }
        }
        // Creative and spectator players are never picked by this scan, and other entity types are
        // not considered.
        if (best != null) setTarget(best);
    }

    /**
     * Behind cover means no known threat can see the scav's eyes: the target, or else the
     * position of the current threat event. With no threat known at all the scav counts as safe.
     */
    private boolean computeBehindCover() {
        LivingEntity target = getTarget();
        // With no target, the remembered threat position is raised 1.6 blocks to approximate a
        // shooter's eye height.
        Vec3 threatEye = target != null ? target.getEyePosition()
                : hasCoverAlarm() ? getLastThreatPos().add(0.0, 1.6, 0.0) : null;
        if (threatEye == null) return true;
        // Any block collider between the two eye points counts as cover. A MISS means a clear
        // line, so the scav is not behind cover.
        return level().clip(new ClipContext(threatEye, getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS;
    }

    // ---------- Perception ----------

    /** A near miss, a hit or a blast: raise the cover alarm against this position. */
    public void alertThreat(Vec3 pos) {
        blackboard.rememberThreat(pos, ScavAiConfig.get().perception.coverAlarmDuration);
        // Idle squad mates close by turn to investigate.
        if (level() instanceof ServerLevel server) {
            double radius = ScavAiConfig.get().squad.alertRadius;
            // The search box is this scav's bounding box grown by alertRadius on every side, so
            // the reach is a cube rather than a sphere. The list includes this scav, hence the
            // self check.
            for (ScavEntity ally : server.getEntitiesOfClass(ScavEntity.class, getBoundingBox().inflate(radius))) {
                if (ally != this && ally.isAlive() && ally.getTarget() == null && !ally.hasCoverAlarm()) {
                    // hearGunshot does not alert anyone further, so the alert spreads only one
                    // step from the scav that was threatened.
                    ally.hearGunshot(pos);
                }
            }
        }
    }

    /**
     * Unlike alertThreat, an explosion alarms only this scav and does not rouse the squad.
     */
    public void panicFromExplosion(Vec3 origin) {
        blackboard.rememberThreat(origin, ScavAiConfig.get().perception.coverAlarmDuration);
    }

    public void hearGunshot(Vec3 origin) {
        // Ignored while a target is held. Otherwise the origin is stored with the gunshot duration
        // and the suspicion is marked as a gunshot.
        if (getTarget() != null) return;
        blackboard.rememberSuspicious(origin, ScavAiConfig.get().perception.gunshotDuration, SUSPICION_LOOK_TICKS);
        investigatingGunshot = true;
    }

    /** A footstep never replaces a gunshot being investigated. */
    public void hearFootstep(Vec3 origin) {
        // The gunshot mark blocks footsteps only while the suspicion timer is still running. Once
        // the timer lapses, a footstep is accepted and clears the mark.
        if (getTarget() != null || (investigatingGunshot && isSuspicious())) return;
        blackboard.rememberSuspicious(origin, ScavAiConfig.get().perception.footstepDuration, SUSPICION_LOOK_TICKS);
        investigatingGunshot = false;
    }

    public void triggerFlinch() {
        flinchTicks = FLINCH_TICKS;
    }

    public boolean isFlinching() {
        return flinchTicks > 0;
    }

    public boolean hasCoverAlarm() {
        return blackboard.threat.isActive();
    }

    public void clearCoverAlarm() {
        blackboard.threat.clearTimer();
    }

    @Nullable
    public Vec3 getLastThreatPos() {
        return blackboard.threat.getPos();
    }

    public int getThreatEventId() {
        return blackboard.getThreatEventId();
    }

    public boolean isSuspicious() {
        return blackboard.suspicious.isActive();
    }

    @Nullable
    public Vec3 getSuspiciousPos() {
        return blackboard.suspicious.getPos();
    }

    public boolean isInvestigating() {
        return blackboard.isInvestigating();
    }

    /**
     * Stays true after the suspicion expires, until a footstep resets it, so read it together with
     * isSuspicious.
     */
    public boolean isInvestigatingGunshot() {
        return investigatingGunshot;
    }

    public boolean isLostContact() {
        return blackboard.lostContact.isActive();
    }

    public void rememberLastKnownTargetPos(Vec3 pos) {
        // Stores the position in the lost-contact memory for lostContactDuration ticks.
        blackboard.rememberLostContact(pos, ScavAiConfig.get().perception.lostContactDuration);
    }

    @Nullable
    public Vec3 getLastKnownTargetPos() {
        return blackboard.lostContact.getPos();
    }

    @Nullable
    public Vec3 getPatrolAnchor() {
        // Null only until the first server tick sets it, unless a saved anchor was loaded.
        return patrolAnchor;
    }

    public boolean isExploringLandmark() {
        return exploringLandmark;
    }

    public void setExploringLandmark(boolean exploringLandmark) {
        this.exploringLandmark = exploringLandmark;
    }

    public boolean hasLooted(BlockPos pos) {
        // BlockPos equality is by coordinates, so a new BlockPos at the same spot matches.
        return lootedBlocks.contains(pos);
    }

    public boolean hasLooted(Entity entity) {
        return lootedEntities.contains(entity.getUUID());
    }

    public void markLooted(BlockPos pos) {
        lootedBlocks.add(pos);
    }

    public void markLooted(Entity entity) {
        lootedEntities.add(entity.getUUID());
    }

    /** Glass (by its sound), iron bars, fences and fence gates: bullets and eyes pass through. */
    public static boolean isSeeThroughCover(BlockState state) {
        // The glass sound type also covers blocks that share it, such as panes and stained glass.
        return state.getSoundType() == SoundType.GLASS
                || state.is(Blocks.IRON_BARS)
                || state.is(BlockTags.FENCES)
                || state.is(BlockTags.FENCE_GATES);
    }

    // ---------- Weapon ----------

    public EquipmentSlotType getActiveWeaponSlot() {
        return loadout.getActiveWeaponSlot();
    }

    public EquipmentSlotData getEquipmentSlot(EquipmentSlotType type) {
        return loadout.getSlot(type);
    }

    /** The stack in the active weapon slot, or EMPTY; callers check it is a firearm. */
    public ItemStack getActiveFirearmStack() {
        // The slot is null when the loadout has no slot of that type. Both null and empty give
        // EMPTY.
        EquipmentSlotData slot = loadout.getSlot(loadout.getActiveWeaponSlot());
        return slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
    }

    /** The active weapon doubles as the main hand, so kill credit names it. */
    @Override
    public ItemStack getMainHandItem() {
        // Returns EMPTY when unarmed, so main-hand checks then see nothing.
        return getActiveFirearmStack();
    }

    public boolean isArmed() {
        return getActiveFirearmStack().getItem() instanceof FirearmItem;
    }

    /** Long guns ride on the sling or back; only the holster holds a pistol. */
    public boolean isArmedWithSling() {
        // An empty sling or back slot never counts, because isArmed is checked first.
        return isArmed() && loadout.getActiveWeaponSlot() != EquipmentSlotType.HOLSTER;
    }

    public boolean canFireActiveWeapon() {
        // Rounds left in the magazine do not matter here, only the chambered round.
        // recordShotFired chambers the next round after each shot.
        ItemStack stack = getActiveFirearmStack();
        return stack.getItem() instanceof FirearmItem gun
                && !isReloading()
                && gun.getWeaponDurability(stack) > 0.0f
                && !gun.isJammed(stack)
                && gun.hasChamberRound(stack);
    }

    /** Jammed, or nothing chambered (the magazine ran dry). */
    public boolean needsReload(FirearmItem gun) {
        ItemStack stack = getActiveFirearmStack();
        return gun.isJammed(stack) || !gun.hasChamberRound(stack);
    }

    /** A jam can always be cleared; otherwise rounds must be left in the gun or carried. */
    public boolean canReloadActiveWeapon(FirearmItem gun) {
        ItemStack stack = getActiveFirearmStack();
        // Example: an unjammed gun with an empty magazine, and no loose rounds or loaded magazine
        // for it in the pockets, rig or backpack, cannot reload.
        return gun.isJammed(stack) || !gun.isMagazineEmpty(stack)
                || !findStored(s -> isSpareAmmoFor(gun, s)).isEmpty();
    }

    private static boolean isSpareAmmoFor(FirearmItem gun, ItemStack stack) {
        // For a gun with a detachable magazine, a compatible magazine counts only if it still
        // holds a round. Loose rounds of a matching caliber count for every gun.
        if (!gun.usesInternalMagazine() && gun.isCompatibleMagazine(stack)) {
            return M9A3Mag17Item.getAmmo(stack) > 0;
        }
        return stack.getItem() instanceof AmmoItem ammo && FirearmItem.caliberMatches(gun.getCaliber(), ammo.getCaliber());
    }

    public void startReload(FirearmItem gun, int ticks) {
        // Nothing is taken from storage here. Rounds are moved only in finishReload, when the
        // countdown ends.
        gun.setReloading(getActiveFirearmStack(), true);
        reloadTicksRemaining = ticks;
    }

    public void tickReloadCountdown() {
        // Pre-decrement: starting from 3, calls leave 2, then 1, then 0, and the third call
        // finishes the reload. At 0, further calls do nothing.
        if (reloadTicksRemaining > 0 && --reloadTicksRemaining == 0) {
            finishReload();
        }
    }

    public boolean isReloading() {
        return reloadTicksRemaining > 0;
    }

    public int getReloadTicksRemaining() {
        return reloadTicksRemaining;
    }

    /**
     * Mag-fed guns swap in a carried loaded magazine (the old rounds go into it); otherwise loose
     * rounds of the right caliber are thumbed in until the magazine is full. Then a round is
     * chambered.
     */
    private void finishReload() {
        ItemStack stack = getActiveFirearmStack();
        // If the active stack is no longer a firearm, nothing is loaded.
        if (!(stack.getItem() instanceof FirearmItem gun)) return;
        gun.setReloading(stack, false);
        // The swap puts the gun's current rounds into the chosen magazine and takes that
        // magazine's rounds, so no round is lost. The first carried compatible magazine holding at
        // least one round wins, even if it holds fewer rounds than the gun.
        boolean swapped = !gun.usesInternalMagazine() && useStored(mag -> {
            if (!gun.isCompatibleMagazine(mag) || M9A3Mag17Item.getAmmo(mag) <= 0) return false;
            List<String> rounds = M9A3Mag17Item.getRounds(mag);
            M9A3Mag17Item.setRounds(mag, gun.getMagazineRounds(stack));
            gun.setMagazineRounds(stack, rounds);
            return true;
        });
        // Topping up keeps the rounds already loaded and appends the ids of loose ammo after them.
        if (!swapped) {
            List<String> rounds = new ArrayList<>(gun.getMagazineRounds(stack));
            // Each pass takes from the first matching stack. A partly used stack shrinks, and an
            // emptied one is removed by useStored. Example: a 30-round magazine holding 25, with a
            // stack of 3 then a stack of 10, takes 3, then 2, leaving 8 in the second stack.
            while (rounds.size() < gun.getMaxMagazine() && useStored(ammo -> {
                if (!(ammo.getItem() instanceof AmmoItem a)
                        || !FirearmItem.caliberMatches(gun.getCaliber(), a.getCaliber())) return false;
                int n = Math.min(ammo.getCount(), gun.getMaxMagazine() - rounds.size());
                // Returning false for a zero-count stack makes useStored move on to the next stack
                // instead of ending the search there.
                if (n <= 0) return false;
                // Each round is recorded as the ammo item's registry id, one list entry per round.
                String key = BuiltInRegistries.ITEM.getKey(ammo.getItem()).toString();
                for (int i = 0; i < n; i++) rounds.add(key);
                ammo.shrink(n);
                return true;
            })) {
                // keeps taking ammo stacks until the magazine is full or none is left
            }
            gun.setMagazineRounds(stack, rounds);
        }
        // Chambers only when the chamber is empty, so a round already chambered is kept.
        if (!gun.hasChamberRound(stack)) gun.chamberFromMag(stack);
        // The magazine and round changes are made on the stack inside the loadout, so watching
        // clients get them with the next gear sync.
        equipmentDirty = true;
    }

    /** Spends the chambered round of the shot just fired and chambers the next one. */
    public void recordShotFired() {
        ItemStack stack = getActiveFirearmStack();
        // A jammed gun keeps its chambered round and nothing is spent.
        if (!(stack.getItem() instanceof FirearmItem gun) || gun.isJammed(stack)) return;
        gun.popFirstRound(stack);
        gun.chamberFromMag(stack);
    }

    /** Shots at the same target with no long pause in between; capped at sustainedFireMaxShots. */
    public int registerSustainedFireShot(LivingEntity target) {
        long now = level().getGameTime();
        // Example with the 40-tick gap: shots at ticks 100, 130 and 175 give streaks of 1, 2 and
        // then 1 again, because 45 ticks passed before the third. A different target also resets
        // the streak to 1.
        if (target == sustainedTarget && now - lastSustainedShotTick <= SUSTAINED_FIRE_GAP_TICKS) {
            sustainedStreak = Math.min(sustainedStreak + 1, ScavAiConfig.get().combat.sustainedFireMaxShots);
        } else {
            sustainedTarget = target;
            sustainedStreak = 1;
        }
        lastSustainedShotTick = now;
        return sustainedStreak;
    }

    /**
     * A point on the target's body, picked once and kept (relative to the target, so it follows
     * it) for aimLatchBurstsMin..aimLatchBurstsMax bursts.
     */
    public Vec3 resolveLatchedAimPoint(LivingEntity target) {
        // A new point is rolled when the target changes or after the latch has been cleared.
        if (target != latchedTarget || latchedAimOffset == null) {
            ScavAiConfig.Combat combat = ScavAiConfig.get().combat;
            RandomSource rng = getRandom();
            // Side and depth offsets stay within 30 percent of the target's width from its centre,
            // and height runs from 35 to 90 percent. Example: a target 0.6 wide and 1.8 tall gets
            // x and z in -0.18..0.18 and y from 0.63 to 1.62.
            double halfWidth = target.getBbWidth() * 0.3;
            latchedAimOffset = new Vec3(
                    (rng.nextDouble() - 0.5) * 2.0 * halfWidth,
                    target.getBbHeight() * (0.35 + rng.nextDouble() * 0.55),
                    (rng.nextDouble() - 0.5) * 2.0 * halfWidth);
            latchedTarget = target;
            // The nextInt bound is max minus min plus one, so both ends are possible. It needs
            // aimLatchBurstsMax at least aimLatchBurstsMin, because nextInt throws for a bound
            // below 1.
            latchBurstsRemaining = combat.aimLatchBurstsMin
                    + rng.nextInt(combat.aimLatchBurstsMax - combat.aimLatchBurstsMin + 1);
        }
        // The stored offset is added to the target's current position, so the aim point moves with
        // the target between bursts.
        return target.position().add(latchedAimOffset);
    }

    public void onBurstFinished() {
        // Pre-decrement: with 2 bursts left, the latch survives the first call and clears on the
        // second. A call with no latch clears and leaves the count at 0.
        if (--latchBurstsRemaining <= 0) clearLatchedAim();
    }

    public void clearLatchedAim() {
        latchedTarget = null;
        latchedAimOffset = null;
        latchBurstsRemaining = 0;
    }

    // ---------- Grenades ----------

    private static boolean isGrenade(ItemStack stack) {
        // Only these two items count as grenades.
        return stack.is(ModItems.F1_GRENADE.get()) || stack.is(ModItems.M67_GRENADE.get());
    }

    public boolean hasGrenade() {
        return !findStored(ScavEntity::isGrenade).isEmpty();
    }

    /** A copy of the next grenade to be thrown, or EMPTY. */
    public ItemStack peekGrenade() {
        // A copy, so callers can inspect it without touching the carried stack; consumeGrenade
        // does the actual removal.
        return findStored(ScavEntity::isGrenade).copy();
    }

    public boolean consumeGrenade() {
        // Takes one from the first grenade stack in search order. A stack of one is then empty,
        // and useStored removes it.
        return useStored(stack -> {
            if (!isGrenade(stack)) return false;
            stack.shrink(1);
            return true;
        });
    }

    // ---------- Medical ----------

    public BodyPartHpData getBodyParts() {
        return bodyParts;
    }

    public float getOverallHealthFraction() {
        // Example: 220 of 440 total HP gives 0.5.
        return bodyParts.totalHp() / bodyParts.totalMaxHp();
    }

    public boolean isLeftArmDestroyed() {
        // A part at 0 HP or below counts as destroyed.
        return bodyParts.get(BodyPart.LEFT_ARM) <= 0f;
    }

    public boolean isRightArmDestroyed() {
        return bodyParts.get(BodyPart.RIGHT_ARM) <= 0f;
    }

    public boolean isLeftArmFractured() {
        return bodyParts.isFractured(BodyPart.LEFT_ARM);
    }

    public boolean isRightArmFractured() {
        return bodyParts.isFractured(BodyPart.RIGHT_ARM);
    }

    public boolean isLegFractured() {
        // One broken leg is enough here, unlike isBothLegsDestroyed, which needs both legs at 0.
        return bodyParts.isFractured(BodyPart.LEFT_LEG) || bodyParts.isFractured(BodyPart.RIGHT_LEG);
    }

    public boolean isBothLegsDestroyed() {
        return bodyParts.get(BodyPart.LEFT_LEG) <= 0f && bodyParts.get(BodyPart.RIGHT_LEG) <= 0f;
    }

    private static boolean isUsableMedkit(ItemStack stack) {
        // Kits with no uses left are ignored, so hasMedkit is false when only spent kits are
        // carried.
        return stack.getItem() instanceof MedkitItem kit && kit.medkitUses(stack) > 0;
    }

    private static boolean isSplint(ItemStack stack) {
        return stack.is(ModItems.SPLINT.get()) || stack.is(ModItems.ALUMINUM_SPLINT.get())
                || stack.is(ModItems.TIGZRESQ_SPLINT.get());
    }

    public boolean hasMedkit() {
        return !findStored(ScavEntity::isUsableMedkit).isEmpty();
    }

    public boolean hasSplint() {
        return !findStored(ScavEntity::isSplint).isEmpty();
    }

    public void setMedkitInUse(boolean inUse) {
        // Written on the server; the synced value reaches clients for the heal animation.
        entityData.set(DATA_HEALING, inUse);
    }

    public boolean isHealing() {
        return entityData.get(DATA_HEALING);
    }

    /**
     * One use of the first carried medkit, paid from its HP pool: bleeds it can treat are stopped
     * (each at its cost), then what is left heals the damaged parts that are not destroyed.
     */
    public void tryHealWithMedkit() {
        // Uses only the first usable medkit, because the action returns true there and useStored
        // stops. useStored removes the kit only if its stack itself became empty.
        useStored(stack -> {
            if (!(stack.getItem() instanceof MedkitItem kit) || kit.medkitUses(stack) <= 0) return false;
            int pool = kit.medkitUses(stack);
            int spent = 0;
            for (BodyPart part : BodyPart.values()) {
                BleedLevel bleed = bodyParts.getBleedLevel(part);
                // A bleed is cleared only if the kit can treat that kind and enough of the pool is
                // left. Parts are visited in BodyPart order, so with a short pool the earlier
                // parts are treated first.
                if (bleed == BleedLevel.HEAVY && kit.medkitClearsHeavyBleed() && pool - spent >= kit.medkitHeavyBleedCost()) {
                    spent += kit.medkitHeavyBleedCost();
                    bodyParts.setBleedLevel(part, BleedLevel.NONE);
                } else if (bleed == BleedLevel.LIGHT && kit.medkitClearsLightBleed() && pool - spent >= kit.medkitLightBleedCost()) {
                    spent += kit.medkitLightBleedCost();
                    bodyParts.setBleedLevel(part, BleedLevel.NONE);
                }
            }
            for (BodyPart part : BodyPart.values()) {
                float hp = bodyParts.get(part);
                // The heal is capped by the part's missing HP and by the pool left after bleeds.
                // Example: with a pool of 100 and 30 spent on a bleed, a part at 20 of 65 heals
                // 45, and the next damaged part gets at most 25.
                float heal = Math.min(bodyParts.getMax(part) - hp, pool - spent);
                // Destroyed parts, at 0 HP or below, are not revived here.
                if (hp <= 0f || heal <= 0f) continue;
                bodyParts.set(part, hp + heal);
                // Fractional heals are charged rounded up: healing 2.5 HP costs 3 from the pool.
                spent += (int) Math.ceil(heal);
            }
            // When nothing needed treatment the kit is not charged, yet the action still returns
            // true and stops the search.
            if (spent > 0) kit.medkitConsume(stack, spent);
            return true;
        });
        // Health is refreshed from the parts even when no kit was found.
        updateHealthFromBody();
    }

    /** One splint sets the first fractured part. */
    public void trySplintFracture() {
        // The loop returns at the first fractured part whether or not a splint was found. Without
        // a splint that part stays fractured and later parts are not tried.
        for (BodyPart part : BodyPart.values()) {
            if (!bodyParts.isFractured(part)) continue;
            if (useStored(stack -> {
                if (!isSplint(stack)) return false;
                stack.shrink(1);
                return true;
            })) {
                bodyParts.setFractured(part, false);
            }
            return;
        }
    }

    // ---------- Damage ----------

    /** A bullet hit; see the full form. */
    public void applyBodyPartDamage(BodyPart part, float damage, Vec3 sourcePos, @Nullable LivingEntity attacker,
                                    float penetration, float bleedChanceModifier, float heavyBleedChanceModifier,
                                    float armorDamageModifier, float ricochetModifier,
                                    float fragmentChance, float fragmentDamageMultiplier) {
        // Delegates with melee set to false, so armour, face hits and fragments all apply.
        applyBodyPartDamage(part, damage, sourcePos, attacker, penetration, bleedChanceModifier,
                heavyBleedChanceModifier, armorDamageModifier, ricochetModifier,
                fragmentChance, fragmentDamageMultiplier, false);
    }

    /**
     * Applies one hit to {@code part}, as players take it: bullets go through the helmet or vest
     * first (a face hit skips the helmet but is halved), melee ignores armour; then limb scaling,
     * an optional fragment, bleed and fracture rolls. The scav turns on its attacker and raises its
     * cover alarm. A destroyed head or thorax, or no HP left, kills it.
     */
    public void applyBodyPartDamage(BodyPart part, float damage, Vec3 sourcePos, @Nullable LivingEntity attacker,
                                    float penetration, float bleedChanceModifier, float heavyBleedChanceModifier,
                                    float armorDamageModifier, float ricochetModifier,
                                    float fragmentChance, float fragmentDamageMultiplier, boolean melee) {
        // Clients and scavs already dying take no body damage.
        if (level().isClientSide() || isDeadOrDying()) return;
        RandomSource rng = getRandom();
        float dealt = damage;
        if (!melee) {
            // A face hit is possible only on the head. The multiplier is applied before armour,
            // and the face-hit flag is also passed on to the armour roll.
            boolean faceHit = part == BodyPart.HEAD && ArmorUtil.isFaceHit(this, sourcePos);
            if (faceHit) dealt *= ArmorUtil.FACE_HIT_DAMAGE_MULTIPLIER;
            // Headwear covers the head, and every other part, arms and legs included, is checked
            // against the body armour slot. ArmorUtil receives the part as well.
            EquipmentSlotType armorSlot = part == BodyPart.HEAD ? EquipmentSlotType.HEADWEAR : EquipmentSlotType.BODY_ARMOR;
            dealt = ArmorUtil.applyArmorReduction(part, dealt, penetration, loadout.getSlot(armorSlot),
                    faceHit, armorDamageModifier, ricochetModifier, rng);
            ArmorUtil.consumeLastRicochet();
        }
        // Limb scaling happens after armour, so the armour roll sees the unscaled bullet damage.
        dealt = part.scaleIncomingDamage(dealt);
        // The main part takes the whole scaled damage. A fragment is a second, separate hit on top
        // of it.
        DamageOverflow.apply(bodyParts, part, dealt);
        if (!melee && fragmentChance > 0f && rng.nextFloat() < fragmentChance) {
            // Example: 40 dealt with a multiplier of 0.5 hits one random other part for 20. Melee
            // never fragments.
            DamageOverflow.apply(bodyParts, BodyPart.randomOther(part, rng), dealt * fragmentDamageMultiplier);
        }
        // Bleed and fracture rolls use the damage after armour and scaling, so armour that absorbs
        // a round also lowers these chances.
        BleedTable.maybeStartBleed(bodyParts, part, dealt, rng, bleedChanceModifier, heavyBleedChanceModifier);
        boolean fracture = melee
                ? FractureChance.rollMeleeFracture(part, dealt, rng)
                : FractureChance.rollGunFracture(part, dealt, penetration, rng);
        if (fracture) bodyParts.setFractured(part, true);

        // Sent for every hit, even one the armour stopped completely.
        PacketDistributor.sendToPlayersTrackingEntity(this, new BloodDecalPayload(getX(), getY(), getZ()));
        // The reaction runs before the death check, so the attacker is targeted even on the
        // killing hit.
        reactToHit(sourcePos, attacker);
        // The attacker, or null, decides the damage source of the kill.
        if (updateHealthFromBody()) killBy(attacker);
    }

    /**
     * Any other damage (falls, explosions, shrapnel, vanilla mobs) goes to the body parts as it
     * does for players: falls on the legs, explosions on every part, the rest on the part facing
     * the source.
     */
    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        // killBy sets this flag so its Float.MAX_VALUE hit skips the body parts and lowers vanilla
        // health directly.
        if (killing) {
            super.actuallyHurt(source, amount);
            return;
        }
        RandomSource rng = getRandom();
        String type = source.getMsgId();
        // Example: a 10-point fall puts 5 on each leg but rolls the fracture as if 20 had been
        // dealt.
        if ("fall".equals(type)) {
            for (BodyPart leg : new BodyPart[]{BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG}) {
                DamageOverflow.apply(bodyParts, leg, amount / 2f);
                if (FractureChance.rollMeleeFracture(leg, amount * 2f, rng)) bodyParts.setFractured(leg, true);
            }
        } else if (type.startsWith("explosion")) {
            // startsWith matches both vanilla explosion message ids. Each part gets twice an even
            // share before scaling: if there were seven parts, a 14-point blast would give each
            // part 4.
            BodyPart[] parts = BodyPart.values();
            for (BodyPart part : parts) {
                float share = part.scaleIncomingDamage(amount / parts.length * 2f);
                DamageOverflow.apply(bodyParts, part, share);
                // This bleed call uses the short form, with no chance modifiers.
                BleedTable.maybeStartBleed(bodyParts, part, share, rng);
                if (FractureChance.rollExplosionFracture(part, share, rng)) bodyParts.setFractured(part, true);
            }
        } else {
            // The whole amount goes to the one part HitboxResolver returns, and no fracture is
            // rolled for these hits.
            BodyPart part = HitboxResolver.resolve(this, source);
            float dealt = part.scaleIncomingDamage(amount);
            DamageOverflow.apply(bodyParts, part, dealt);
            BleedTable.maybeStartBleed(bodyParts, part, dealt, rng);
        }
        // getEntity returns the causing entity, so for a projectile the credit goes to its owner.
        LivingEntity attacker = source.getEntity() instanceof LivingEntity living ? living : null;
        // Without a source position the scav's own position is used for the alarm.
        Vec3 sourcePos = source.getSourcePosition() != null ? source.getSourcePosition() : position();
        reactToHit(sourcePos, attacker);
        // Zero health here lets hurt() call die() with this source.
        if (updateHealthFromBody()) setHealth(0f);
    }

    private void reactToHit(Vec3 sourcePos, @Nullable LivingEntity attacker) {
        triggerFlinch();
        alertThreat(sourcePos);
        // Other scavs are never targeted, so stray fire does not turn squad mates on each other;
        // self-damage is ignored too.
        if (attacker != null && attacker != this && attacker.isAlive() && !(attacker instanceof ScavEntity)) {
            setTarget(attacker);
        }
    }

    /** Mirrors the parts on the health bar; true when the body is done for. */
    private boolean updateHealthFromBody() {
        // Dead when the head or thorax reaches 0, or when the summed HP of all parts reaches 0.
        boolean dead = bodyParts.get(BodyPart.HEAD) <= 0f || bodyParts.get(BodyPart.THORAX) <= 0f
                || bodyParts.totalHp() <= 0f;
        // Health never drops below 1 while the parts say alive, so vanilla health alone cannot
        // kill. Example: half the total HP on a max of 100 gives 50.
        if (!dead) setHealth(Math.max(1f, getMaxHealth() * getOverallHealthFraction()));
        return dead;
    }

    private void killBy(@Nullable LivingEntity attacker) {
        // The kind of attacker picks the source: player attack, mob attack, or generic for no
        // attacker.
        DamageSource source = attacker instanceof Player player ? damageSources().playerAttack(player)
                : attacker != null ? damageSources().mobAttack(attacker)
                : damageSources().generic();
        // The flag routes this one hit straight to vanilla health in actuallyHurt. The finally
        // block resets it even if hurt throws.
        killing = true;
        try {
            hurt(source, Float.MAX_VALUE);
        } finally {
            killing = false;
        }
    }

    /** The gear drops as a scav corpse in place of the body; a player killer gets quest credit. */
    @Override
    public void die(DamageSource source) {
        // super.die runs first, then the checks skip clients, bodies that are not dying, and
        // repeat calls.
        super.die(source);
        if (corpseSpawned || !isDeadOrDying() || !(level() instanceof ServerLevel server)) return;
        corpseSpawned = true;
        // The corpse is built at this entity's position from the loadout, the display name and the
        // raid corpse lifetime.
        CorpseEntity corpse = CorpseEntity.create(server, getX(), getY(), getZ(), loadout,
                getName().getString(), DeathHandler.RAID_CORPSE_LIFETIME_TICKS,
                DeathHandler.createScavCorpseData(this, source));
        server.addFreshEntity(corpse);
        if (source.getEntity() instanceof ServerPlayer killer) {
            QuestEvents.onKill(killer, false);
        }
        // The body is removed at once, so only the corpse stays in the world.
        remove(RemovalReason.KILLED);
    }

    // ---------- Gear ----------

    /** A carried grid (rig or backpack), its layout check and how to write it back. */
    private record Storage(GridInventory inv, LayoutCheck fits, Runnable save) {}

    @FunctionalInterface
    private interface LayoutCheck {
        boolean fits(int x, int y, int w, int h);
    }

    /**
     * Rebuilt on every call from the current stacks, so each call reads the grids fresh. Changes
     * to an inv are kept only if its save runnable is run.
     */
    private List<Storage> storages() {
        List<Storage> out = new ArrayList<>();
        ItemStack rigStack = slotStack(EquipmentSlotType.TACTICAL_RIG);
        if (rigStack.getItem() instanceof RigItem rig) {
            GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), registryAccess());
            // Rigs check placement with their own layout helper; backpacks use
            // fitsInBackpackLayout below.
            out.add(new Storage(inv, (x, y, w, h) -> RigUtils.fitsInLayout(rig.getLayout(), x, y, w, h),
                    () -> RigUtils.saveInventory(rigStack, inv, registryAccess())));
        }
        ItemStack bpStack = slotStack(EquipmentSlotType.BACKPACK);
        if (bpStack.getItem() instanceof BackpackItem bp) {
            GridInventory inv = BackpackUtils.getInventory(bpStack, bp.getGridWidth(), bp.getGridHeight(), registryAccess());
            out.add(new Storage(inv, (x, y, w, h) -> fitsInBackpackLayout(bp.getLayout(), x, y, w, h),
                    () -> BackpackUtils.saveInventory(bpStack, inv, registryAccess())));
        }
        return out;
    }

    private static boolean fitsInBackpackLayout(List<BackpackSlot> layout, int x, int y, int w, int h) {
        // A rectangle fits only when it lies wholly inside one layout slot, so spanning two
        // adjacent slots is refused. Example: a 2x2 slot at 0,0 accepts a 2x2 item at 0,0 but not
        // a 1x1 at 2,0. An empty layout fits nothing.
        for (BackpackSlot slot : layout) {
            if (x >= slot.x() && x + w <= slot.x() + slot.width()
                    && y >= slot.y() && y + h <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }

    private ItemStack slotStack(EquipmentSlotType type) {
        EquipmentSlotData slot = loadout.getSlot(type);
        return slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
    }

    /** First free spot inside the layout, trying the item as is and then turned. */
    private static boolean placeInLayout(GridInventory inv, GridItem item, LayoutCheck fits) {
        for (int turn = 0; turn < 2; turn++) {
            // Scans rows top to bottom and each row left to right, so the top-left free spot is
            // used.
            for (int y = 0; y < inv.getHeight(); y++) {
                for (int x = 0; x < inv.getWidth(); x++) {
                    if (inv.canPlace(item, x, y) && fits.fits(x, y, item.getWidth(), item.getHeight())) {
                        // Returns placeItem's own result, so a refused placement ends the search
                        // with false instead of trying other spots.
                        return inv.placeItem(new PlacedItem(item, x, y));
                    }
                }
            }
            // Two turns bring the item back to how it came in.
            item.rotate();
        }
        return false;
    }

    /**
     * Takes an item the way a player's pickup does: into an empty equipment slot it fits, else a
     * free pocket (1x1 only), the rig, then the backpack. False when it fits nowhere.
     */
    public boolean tryStoreOrEquip(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // The grid size comes from the registry for this stack, and the same GridItem wraps the
        // stack wherever it ends up.
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        GridItem gridItem = new GridItem(stack, size.width(), size.height());

        // Equipment takes the first empty valid slot. If all its valid slots are full, it falls
        // through to pockets and storage like any other item.
        if (stack.getItem() instanceof EquipmentItem eq) {
            for (EquipmentSlotType type : eq.getValidSlots()) {
                EquipmentSlotData slot = loadout.getSlot(type);
                if (slot == null || !slot.isEmpty()) continue;
                slot.setItem(new PlacedItem(gridItem, 0, 0));
                // Equipping may give the scav a firearm, so the active weapon slot is checked
                // again.
                updateActiveWeaponSlot();
                equipmentDirty = true;
                return true;
            }
        }
        // Pockets take only 1x1 items, one per pocket, in index order.
        if (size.width() == 1 && size.height() == 1) {
            PocketInventory pockets = loadout.getPocketInventory();
            for (int i = 0; i < PocketInventory.POCKET_COUNT; i++) {
                if (pockets.getItem(i) == null) {
                    pockets.setItem(i, new PlacedItem(gridItem, 0, 0));
                    return true;
                }
            }
        }
        for (Storage storage : storages()) {
            if (placeInLayout(storage.inv(), gridItem, storage.fits())) {
                // The item was placed in a freshly read grid, so saving that grid back to the rig
                // or backpack stack is what keeps it.
                storage.save().run();
                equipmentDirty = true;
                return true;
            }
        }
        return false;
    }

    /** Keeps a firearm in hand: if the active slot holds none, the first slot that does (long guns first) becomes active. */
    private void updateActiveWeaponSlot() {
        if (isArmed()) return;
        for (EquipmentSlotType type : new EquipmentSlotType[]{
                EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK, EquipmentSlotType.HOLSTER}) {
            if (slotStack(type).getItem() instanceof FirearmItem) {
                loadout.setActiveWeaponSlot(type);
                return;
            }
        }
    }

    /** True once the worn rig or backpack has no free cell left. */
    public boolean hasFullRigOrBackpack() {
        // An empty 1x1 probe tests every cell. If both a rig and a backpack are worn, either one
        // being full is enough; with neither worn the answer is false.
        GridItem probe = new GridItem(ItemStack.EMPTY, 1, 1);
        for (Storage storage : storages()) {
            boolean room = false;
            GridInventory inv = storage.inv();
            for (int y = 0; y < inv.getHeight() && !room; y++) {
                for (int x = 0; x < inv.getWidth() && !room; x++) {
                    room = inv.canPlace(probe, x, y) && storage.fits().fits(x, y, 1, 1);
                }
            }
            if (!room) return true;
        }
        return false;
    }

    /** First carried stack (pockets, rig, backpack) that matches, or EMPTY. Nothing is changed. */
    private ItemStack findStored(Predicate<ItemStack> match) {
        // Search order is the pockets by index, then the rig, then the backpack, each grid in its
        // item-list order. The stack returned is the live one, so callers that change it must go
        // through useStored instead.
        PocketInventory pockets = loadout.getPocketInventory();
        for (int i = 0; i < PocketInventory.POCKET_COUNT; i++) {
            PlacedItem placed = pockets.getItem(i);
            if (placed != null && match.test(placed.getItem().getStack())) return placed.getItem().getStack();
        }
        for (Storage storage : storages()) {
            for (PlacedItem placed : storage.inv().getItems()) {
                if (match.test(placed.getItem().getStack())) return placed.getItem().getStack();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Runs {@code action} on carried stacks in the same order until it returns true. The action
     * may change the stack in place; an emptied stack is removed and a changed grid saved back.
     */
    private boolean useStored(Predicate<ItemStack> action) {
        PocketInventory pockets = loadout.getPocketInventory();
        for (int i = 0; i < PocketInventory.POCKET_COUNT; i++) {
            PlacedItem placed = pockets.getItem(i);
            if (placed == null || !action.test(placed.getItem().getStack())) continue;
            // Pocket stacks live in the loadout itself, so an emptied one only needs removing and
            // there is no save step.
            if (placed.getItem().getStack().isEmpty()) pockets.removeItem(i);
            return true;
        }
        for (Storage storage : storages()) {
            // Iterates a copy because removeItem may change the grid's item list during the loop.
            for (PlacedItem placed : List.copyOf(storage.inv().getItems())) {
                if (!action.test(placed.getItem().getStack())) continue;
                if (placed.getItem().getStack().isEmpty()) storage.inv().removeItem(placed);
                // Saved after every successful action, emptied or not, because the change was made
                // on the freshly read grid.
                storage.save().run();
                return true;
            }
        }
        return false;
    }

    public CompoundTag buildEquipmentTagForSync() {
        // The same tag the save data stores under Loadout, sent whole on every sync.
        return loadout.saveNBT(registryAccess());
    }

    /** Client side: the gear tag sent by the server replaces the local copy. */
    public void loadEquipmentFromNetwork(CompoundTag tag) {
        // Replaces the client's gear; the server keeps its own copy.
        loadout.load(tag, registryAccess());
    }

    // ---------- Save ----------

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Loadout", loadout.saveNBT(registryAccess()));
        tag.putBoolean("LoadoutRolled", loadoutRolled);
        // If encoding fails, BodyParts is left out, and loading then keeps the fresh body data.
        BodyPartHpData.CODEC.encodeStart(NbtOps.INSTANCE, bodyParts).result()
                .ifPresent(body -> tag.put("BodyParts", body));
        // Written only once the anchor is set; loading checks the X key's type to decide whether
        // to read it.
        if (patrolAnchor != null) {
            tag.putDouble("AnchorX", patrolAnchor.x);
            tag.putDouble("AnchorY", patrolAnchor.y);
            tag.putDouble("AnchorZ", patrolAnchor.z);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Loadout")) loadout.load(tag.getCompound("Loadout"), registryAccess());
        loadoutRolled = tag.getBoolean("LoadoutRolled");
        if (tag.contains("BodyParts")) {
            BodyPartHpData.CODEC.parse(NbtOps.INSTANCE, tag.get("BodyParts")).result()
                    .ifPresent(saved -> bodyParts = saved);
        }
        // A missing or wrongly typed X entry leaves the anchor null, so the next tick sets it from
        // the current position.
        if (tag.contains("AnchorX", Tag.TAG_DOUBLE)) {
            patrolAnchor = new Vec3(tag.getDouble("AnchorX"), tag.getDouble("AnchorY"), tag.getDouble("AnchorZ"));
        }
        // Forces a gear sync on the first tick after loading, so watching clients get the loaded
        // gear.
        equipmentDirty = true;
    }

    // ---------- Client animation ----------

    /** Client: a fire packet arrived. The toggle flips so the fire clip restarts on every shot. */
    public void triggerFireAnim() {
        // Uses ClientAnimClock.tick, not tickCount, so the fire window is measured on the same
        // clock that movementController reads.
        fireTick = ClientAnimClock.tick;
        fireAnimToggle = !fireAnimToggle;
    }

    public long getFireTick() {
        return fireTick;
    }

    public boolean isFireAnimToggle() {
        return fireAnimToggle;
    }

    public static int getShootAnimWindow() {
        return SHOOT_ANIM_WINDOW;
    }

    public boolean isRetreating() {
        return entityData.get(DATA_RETREATING);
    }

    public boolean isBehindCover() {
        return entityData.get(DATA_BEHIND_COVER);
    }

    /** Moved horizontally since the last tick. */
    public boolean isAnimMoving() {
        double dx = getX() - xo;
        double dz = getZ() - zo;
        // 1.0E-4 is 0.01 squared, so more than 0.01 blocks of horizontal movement since the last
        // tick counts as moving.
        return dx * dx + dz * dz > 1.0E-4;
    }

    private boolean holds(Predicate<ItemStack> item) {
        // Only the active weapon slot is tested; a gun in another slot does not count.
        return item.test(getActiveFirearmStack());
    }

    public boolean isHoldingGlock17() {
        return holds(s -> s.is(ModItems.GLOCK17.get()));
    }

    public boolean isHoldingM9A3() {
        return holds(s -> s.is(ModItems.M9A3.get()));
    }

    public boolean isHoldingMP133() {
        return holds(s -> s.is(ModItems.MP133.get()));
    }

    public boolean isHoldingMP5() {
        return holds(s -> s.is(ModItems.MP5.get()));
    }

    public boolean isHoldingVPO101() {
        return holds(s -> s.is(ModItems.VPO_101.get()));
    }

    /** Every gun that shares the AKM animation file (see ScavGeoModel.resolveAnimationForStack). */
    public boolean isHoldingAKM() {
        return holds(s -> s.is(ModItems.AKM.get()) || s.is(ModItems.VPO_136.get()) || s.is(ModItems.VPO_209.get())
                || s.is(ModItems.AK74.get()) || s.is(ModItems.AK74M.get()) || s.is(ModItems.AKS_74U.get())
                || s.is(ModItems.SAIGA9.get()) || s.is(ModItems.SAIGA12K.get())
                || s.is(ModItems.VITYAZ.get()));
    }

    public boolean isHoldingMosin() {
        return holds(s -> s.is(ModItems.MOSIN.get()));
    }

    public boolean isHoldingSKS() {
        return holds(s -> s.is(ModItems.SKS.get()) || s.is(ModItems.OP_SKS.get()));
    }

    // ---------- GeckoLib ----------

    private static final Map<String, RawAnimation> LOOPS = new HashMap<>();
    // A and B name the same clips; alternating them restarts the fire clip on every shot.
    private static final RawAnimation FIRE_HOLSTER_A = RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation FIRE_HOLSTER_B = RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation FIRE_SLING_A = RawAnimation.begin().thenPlay("held_sling_fire").thenLoop("idle_held_sling");
    private static final RawAnimation FIRE_SLING_B = RawAnimation.begin().thenPlay("held_sling_fire").thenLoop("idle_held_sling");

    /**
     * Caches one RawAnimation per clip name, so repeated calls return the same object while the
     * name stays the same.
     */
    private static RawAnimation loop(String name) {
        return LOOPS.computeIfAbsent(name, n -> RawAnimation.begin().thenLoop(n));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named movement with a transition length of 0, so clips switch at
        // once.
        controllers.add(new AnimationController<>(this, "movement", 0, this::movementController));
    }

    /**
     * Same choice the gear layers make (ScavGearAnimatable): fire window, then healing, then
     * stance x movement x carry. Prone = retreating behind cover; crouch = shift held.
     */
    private PlayState movementController(AnimationState<ScavEntity> state) {
        boolean armed = isArmed();
        boolean sling = isArmedWithSling();
        // fireTick starts at Long.MIN_VALUE / 2, so the subtraction cannot overflow and the window
        // stays closed until the first shot. Example: a shot at clock 100 plays the fire clip
        // while the clock reads 100 to 104.
        if (armed && ClientAnimClock.tick - fireTick < SHOOT_ANIM_WINDOW) {
            return state.setAndContinue(sling
                    ? (fireAnimToggle ? FIRE_SLING_B : FIRE_SLING_A)
                    : (fireAnimToggle ? FIRE_HOLSTER_B : FIRE_HOLSTER_A));
        }
        if (isHealing()) {
            return state.setAndContinue(loop("heal"));
        }
        boolean moving = isAnimMoving();
        String held = armed ? "_held" : "";
        String carry = sling ? "_sling" : "";
        String name;
        // Prone needs both a retreat and cover. Example: moving while armed with a sling gives
        // crawl_held_prone_sling.
        if (isRetreating() && isBehindCover()) {
            name = (moving ? "crawl" : "idle") + held + "_prone" + carry;
        } else if (isShiftKeyDown()) {
            name = (moving ? "walk" : "idle") + held + "_crouch" + carry;
        } else {
            String verb = moving ? (isSprinting() ? "run" : "walk") : "idle";
            // Standing names have no separate held part: an armed scav walking with a holster gun
            // gives walk_held_holster, an unarmed one walk_stand.
            name = verb + (sling ? "_held_sling" : armed ? "_held_holster" : "_stand");
        }
        return state.setAndContinue(loop(name));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public double getTick(Object entity) {
        // GeckoLib reads the entity's tick count as its animation time.
        return this.tickCount;
    }
}
