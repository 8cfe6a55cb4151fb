/*
 * Keeps what is left of a dead character: a copied character snapshot, corpse metadata
 * (CorpseData) and ragdoll state, plus a synced scav flag and owner id. Corpses are built through
 * the static create overloads, which all end in the ownerId variant; the CorpseData variant then
 * replaces the default metadata and turns ragdoll physics on. Each tick moves the ragdoll on both
 * sides and counts the lifetime down on the server only. The same fields are written to world save
 * NBT and to the client spawn buffer. The search lock, search state and revealed count are plain
 * fields that search code reads and sets.
 */
package syvilor.entity;

import syvilor.character.CharacterData;
import syvilor.entity.ragdoll.RagdollState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Physical corpse left behind when a player or scav is killed.
 * Holds a snapshot of the dead character's data plus corpse and ragdoll state.
 */
public class CorpseEntity extends Entity
        implements software.bernie.geckolib.animatable.GeoAnimatable,
                   net.neoforged.neoforge.entity.IEntityWithComplexSpawn {

    /**
     * Filled in create by an NBT round trip, then replaced again by readAdditionalSaveData or
     * readSpawnData when those run.
     */
    private final CharacterData snapshot   = new CharacterData();
    private final CorpseData    corpseData = new CorpseData();
    private final RagdollState  ragdollState = new RagdollState();
    /**
     * Set true only by the CorpseData overload of create, or restored from save or spawn data;
     * while false, tick and freezeRagdoll leave ragdollState alone.
     */
    private boolean ragdollEnabled;
    private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache =
            software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);
    private String corpseLabel  = "";
    /**
     * Counts down once per server tick; a negative value never expires, and at zero the corpse is
     * discarded on the next server tick.
     */
    private int    lifetimeTicks;

    // ========= Search lock =========
    // Only one entity at a time can search a corpse. A searcher that is no
    // longer alive does not hold the lock.
    private net.minecraft.world.entity.Entity searcher;
    /**
     * Only checks the lock and does not claim it; a dead searcher counts as no searcher, so a
     * corpse never stays locked by a dead entity.
     */
    public boolean isSearchableBy(net.minecraft.world.entity.Entity who) {
        return searcher == null || searcher == who || !searcher.isAlive();
    }
    /**
     * Replaces any current searcher without calling isSearchableBy, so the check has to come first
     * to keep one searcher at a time.
     */
    public void claimSearcher(net.minecraft.world.entity.Entity who) { this.searcher = who; }
    /**
     * Clears only when the caller holds the lock, so a late release from an earlier searcher
     * cannot drop a newer searcher's claim.
     */
    public void releaseSearcher(net.minecraft.world.entity.Entity who) {
        if (this.searcher == who) this.searcher = null;
    }

    // ========= Search state =========
    // NOT_SEARCHED on spawn.
    private syvilor.loot.search.ContainerSearchState searchState =
            syvilor.loot.search.ContainerSearchState.NOT_SEARCHED;
    public syvilor.loot.search.ContainerSearchState getSearchState() { return searchState; }
    public void setSearchState(syvilor.loot.search.ContainerSearchState s) { this.searchState = s; }

    // ========= Progress persistence =========
    // How many items were already revealed, so a later search can resume.
    private int savedRevealedCount = 0;
    public int  getSavedRevealedCount()               { return savedRevealedCount; }
    public void saveSearchProgress(int revealedCount) { this.savedRevealedCount = revealedCount; }
    public void clearSearchProgress()                 { this.savedRevealedCount = 0; }

    /**
     * Synced to clients; defineSynchedData defaults it to false, and isScavCorpse and
     * isPlayerCorpse both read it.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean>
            DATA_SCAV = net.minecraft.network.syncher.SynchedEntityData.defineId(
                    CorpseEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);

    /**
     * Synced owner id, empty by default; getOwnerUUID turns empty into null.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<java.util.Optional<java.util.UUID>>
            DATA_OWNER = net.minecraft.network.syncher.SynchedEntityData.defineId(
                    CorpseEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.OPTIONAL_UUID);

    public CorpseEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    /**
     * Player corpse variant: passes isScav false, and the next overload passes a null owner.
     */
    public static CorpseEntity create(net.minecraft.server.level.ServerLevel level,
                                       double x, double y, double z,
                                       CharacterData source, String label,
                                       int lifetimeTicks) {
        return create(level, x, y, z, source, label, lifetimeTicks, false);
    }

    public static CorpseEntity create(net.minecraft.server.level.ServerLevel level,
                                       double x, double y, double z,
                                       CharacterData source, String label,
                                       int lifetimeTicks, boolean isScav) {
        return create(level, x, y, z, source, label, lifetimeTicks, isScav, null);
    }

    /**
     * Takes the scav flag from the corpse type and the owner from data; with null data it builds a
     * player corpse with no owner and no ragdoll.
     */
    public static CorpseEntity create(net.minecraft.server.level.ServerLevel level,
                                       double x, double y, double z,
                                       CharacterData source, String label,
                                       int lifetimeTicks, CorpseData data) {
        CorpseEntity corpse = create(level, x, y, z, source, label, lifetimeTicks,
                data != null && data.getCorpseType() == CorpseData.CorpseType.SCAV,
                data == null ? null : data.getOwnerUuid().orElse(null));
        if (data != null) {
            // The save/load round trip copies data into the corpse's own CorpseData, replacing the
            // default built in the base create.
            corpse.corpseData.load(data.save());
            corpse.setCorpseRotation(data.getDeathYaw(), data.getDeathPitch());
            corpse.ragdollEnabled = true;
            corpse.ragdollState.initialize(corpse, data, Vec3.ZERO);
        }
        return corpse;
    }

    /**
     * Builds and fills the corpse but does not add it to the level.
     */
    public static CorpseEntity create(net.minecraft.server.level.ServerLevel level,
                                       double x, double y, double z,
                                       CharacterData source, String label,
                                       int lifetimeTicks, boolean isScav,
                                       UUID ownerId) {
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE.get(), level);
        corpse.setPos(x, y, z);
        corpse.corpseLabel   = label;
        corpse.lifetimeTicks = lifetimeTicks;
        corpse.entityData.set(DATA_SCAV, isScav);
        corpse.entityData.set(DATA_OWNER, Optional.ofNullable(ownerId));

        // Default metadata from the corpse's position and rotation; a player corpse records its
        // side's name, or "UNKNOWN" when the source has no side.
        corpse.corpseData.load((isScav
                ? CorpseData.scav(ownerId, label, corpse.position(),
                corpse.getYRot(), corpse.getXRot(), null, "", null,
                CorpseData.DeathPose.DEFAULT_DEATH)
                : CorpseData.player(ownerId, label,
                source.getSide() == null ? "UNKNOWN" : source.getSide().name(),
                corpse.position(), corpse.getYRot(), corpse.getXRot(), null, "", null,
                CorpseData.DeathPose.DEFAULT_DEATH)).save());

        // Deep-copy the source via NBT so the corpse has an independent
        // copy of the character data.
        HolderLookup.Provider provider = level.registryAccess();
        net.minecraft.nbt.CompoundTag snapshotTag = source.saveNBT(provider);
        // Loading the saved tag into the corpse's own CharacterData means later changes to the
        // source do not reach the corpse.
        corpse.snapshot.load(snapshotTag, provider);

        // Clear pocket slots 4–6 on the corpse copy.
        for (int i = 4; i < 7; i++) {
            // Pocket indices 4, 5 and 6 are emptied on the copy only; the source keeps them.
            corpse.snapshot.getPocketInventory().setItem(i, null);
        }
        return corpse;
    }

    /**
     * Setting the previous-tick rotation too keeps interpolation from sweeping from the spawn
     * rotation to the death rotation on the first rendered frame.
     */
    private void setCorpseRotation(float yaw, float pitch) {
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }

    public CharacterData getSnapshot() { return snapshot; }
    public CorpseData getCorpseData() { return corpseData; }
    public RagdollState getRagdollState() { return ragdollState; }
    public boolean hasRagdollPhysics() { return ragdollEnabled; }
    /**
     * True only when ragdoll physics were enabled and the ragdoll state itself reports being
     * active.
     */
    public boolean isRagdollActive() { return ragdollEnabled && ragdollState.isActive(); }
    public void freezeRagdoll() { if (ragdollEnabled) ragdollState.freeze(); }
    public String getCorpseLabel() { return corpseLabel; }
    public boolean isScavCorpse() { return entityData.get(DATA_SCAV); }
    public boolean isPlayerCorpse() { return !isScavCorpse(); }
    public java.util.UUID getOwnerUUID() { return getOwnerId().orElse(null); }
    public String getFaction() { return corpseData.getFaction(); }
    public long getDeathTime() { return corpseData.getDeathTimestamp(); }
    public java.util.Optional<java.util.UUID> getOwnerId() { return entityData.get(DATA_OWNER); }

    @Override
    public void tick() {
        // The ragdoll ticks before the client-side return, so clients simulate it as well; only
        // the lifetime is server-only. With lifetimeTicks 3, ticks 1 to 3 count down to 0 and tick
        // 4 discards.
        super.tick();
        if (ragdollEnabled) ragdollState.tick(this);
        if (level().isClientSide()) return;
        if (lifetimeTicks < 0) return; // negative lifetime: never expires
        if (lifetimeTicks > 0) lifetimeTicks--;
        else                   discard();
    }

    /**
     * Pickable lets the corpse be aimed at for interaction; not pushable keeps other entities from
     * shoving it.
     */
    @Override public boolean isPickable()     { return true;  }
    @Override public boolean isPushable()     { return false; }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        builder.define(DATA_SCAV, false);
        builder.define(DATA_OWNER, Optional.empty());
    }
    /**
     * Scav and Owner are written next to the synced data so readAdditionalSaveData can restore
     * both accessors.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Snapshot", snapshot.saveNBT(registryAccess()));
        tag.putString("CorpseLabel", corpseLabel);
        tag.putInt("LifetimeTicks", lifetimeTicks);
        tag.putBoolean("Scav", isScavCorpse());
        tag.put("CorpseData", corpseData.save());
        tag.putBoolean("RagdollEnabled", ragdollEnabled);
        tag.put("RagdollState", ragdollState.save());
        getOwnerId().ifPresent(id -> tag.putUUID("Owner", id));
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Snapshot")) {
            snapshot.load(tag.getCompound("Snapshot"), registryAccess());
        }
        // Missing keys read as defaults: a tag without LifetimeTicks gives 0, so the corpse is
        // discarded on the next server tick.
        corpseLabel   = tag.getString("CorpseLabel");
        lifetimeTicks = tag.getInt("LifetimeTicks");
        entityData.set(DATA_SCAV, tag.getBoolean("Scav"));
        // Without an Owner UUID the owner is reset to empty, not left at its previous value.
        entityData.set(DATA_OWNER, tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.<UUID>empty());
        if (tag.contains("CorpseData")) corpseData.load(tag.getCompound("CorpseData"));
        // A missing RagdollEnabled key reads as false and turns ragdoll ticking off.
        ragdollEnabled = tag.getBoolean("RagdollEnabled");
        if (tag.contains("RagdollState")) ragdollState.load(tag.getCompound("RagdollState"));
    }

    // ---------- GeckoLib ----------

    private static final software.bernie.geckolib.animation.RawAnimation ANIM_DEAD =
            software.bernie.geckolib.animation.RawAnimation.begin().thenPlayAndHold("dead");

    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {
        // Plays 'dead' once and holds the last frame.
        controllers.add(new software.bernie.geckolib.animation.AnimationController<>(this, "dead", 0,
                state -> state.setAndContinue(ANIM_DEAD)));
    }

    @Override
    public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /**
     * The animation clock is the entity's own tick count.
     */
    @Override
    public double getTick(Object entity) { return this.tickCount; }

    // ---------- Complex spawn data ----------
    // Snapshot, corpse data and ragdoll state travel as NBT and are
    // rebuilt client-side.

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The write order must match readSpawnData exactly. The scav flag and owner are left out
        // because synced entity data already reaches the client.
        buffer.writeNbt(snapshot.saveNBT(registryAccess()));
        buffer.writeUtf(corpseLabel);
        buffer.writeNbt(corpseData.save());
        buffer.writeBoolean(ragdollEnabled);
        buffer.writeNbt(ragdollState.save());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        // Each NBT read is null-checked, so a null tag leaves that part at its default.
        CompoundTag st = buffer.readNbt();
        if (st != null) snapshot.load(st, registryAccess());
        corpseLabel = buffer.readUtf();
        CompoundTag corpseTag = buffer.readNbt();
        if (corpseTag != null) corpseData.load(corpseTag);
        ragdollEnabled = buffer.readBoolean();
        CompoundTag ragdollTag = buffer.readNbt();
        if (ragdollTag != null) ragdollState.load(ragdollTag);
    }
}
