// Stand-in for the host's Entity: only the members the mod calls, written from those callers.
// Holds id, UUID, level, position, motion, rotation, synced data and attachments; movement is plain.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean shouldDestroy() { return destroy; }
    }

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    public float walkDist, walkDistO;
    public int tickCount;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean hasImpulse;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown, sprinting;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    // ---- hooks subclasses fill in
    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void tick() { baseTick(); }

    /**
     * The host's baseTick also handles fire, fluids, air and portals. This stub only records the
     * previous position, rotation and walk distance, and counts the tick.
     */
    public void baseTick() {
        xo = position.x; yo = position.y; zo = position.z;
        yRotO = yRot; xRotO = xRot;
        walkDistO = walkDist;
        tickCount++;
    }

    // ---- identity
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public EntityType<?> getType() { return type; }
    public Component getName() { return type != null ? Component.translatable(type.getDescriptionId()) : Component.literal("entity"); }
    public Component getDisplayName() { return getName(); }
    public SynchedEntityData getEntityData() { return entityData; }

    // ---- level
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }

    // ---- position and motion
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { this.position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z); setYRot(yRot); setXRot(xRot);
        xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot;
    }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    /**
     * Always false here, while the host tracks fluid contact as the entity moves.
     */
    public boolean isInWater() { return false; }

    /** Plain movement: steps by the vector and lands on top of the first non-air block below. */
    public void move(MoverType type, Vec3 v) {
        // The host collides against block shapes and entities on every axis. This stub only checks
        // the single block under the destination when moving down or level, so walls and ceilings
        // never stop it.
        if (noPhysics || level == null) { setPos(position.add(v)); return; }
        Vec3 next = position.add(v);
        boolean ground = false;
        if (v.y <= 0) {
            BlockPos below = BlockPos.containing(next.x, next.y - 1.0E-4, next.z);
            if (!level.getBlockState(below).isAir()) {
                next = new Vec3(next.x, below.getY() + 1.0, next.z);
                if (deltaMovement.y < 0) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
                ground = true;
            }
        }
        walkDist += (float) (Math.sqrt(v.x * v.x + v.z * v.z) * 0.6);
        setPos(next);
        onGround = ground;
    }

    // ---- size and view
    public float getBbWidth() { return type != null ? type.getWidth() : 0.6f; }
    public float getBbHeight() { return type != null ? type.getHeight() : 1.8f; }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + getBbHeight(), position.z + w);
    }
    public float getEyeHeight() { return type != null ? type.getEyeHeight() : getBbHeight() * 0.85f; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    public Vec3 getEyePosition(float partial) {
        double x = Mth.lerp(partial, xo, position.x), y = Mth.lerp(partial, yo, position.y) + getEyeHeight();
        return new Vec3(x, y, Mth.lerp(partial, zo, position.z));
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) {}
    public float getViewYRot(float partial) { return partial == 1.0f ? yRot : Mth.lerp(partial, yRotO, yRot); }
    public float getViewXRot(float partial) { return partial == 1.0f ? xRot : Mth.lerp(partial, xRotO, xRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }
    public Vec3 getViewVector(float partial) { return Vec3.directionFromRotation(getViewXRot(partial), getViewYRot(partial)); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }

    // ---- state flags
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { this.shiftKeyDown = b; }
    /**
     * The host answers from the CROUCHING pose, not from the shift key.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean b) { this.sprinting = b; }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    /**
     * Does nothing here, while the host recomputes the size and bounding box from the pose.
     * getBoundingBox in this stub is always rebuilt from the type's fixed size.
     */
    public void refreshDimensions() {}
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return false; }
    public boolean shouldBeSaved() { return removalReason == null || !removalReason.shouldDestroy(); }

    // ---- life
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (level != null) level.removeEntity(this);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public void playerTouch(Player player) {}
    protected void playStepSound(BlockPos pos, BlockState state) {}
    /**
     * Plays nothing, while the host plays the sound through the level unless the entity is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    // ---- saving
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The host saves rotation as a two-float "Rotation" list, along with motion, fall
        // distance, fire, air and other fields. Tags written here therefore do not match the
        // host's save format.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(position.x)); pos.add(DoubleTag.valueOf(position.y)); pos.add(DoubleTag.valueOf(position.z));
        tag.put("Pos", pos);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("NoGravity", noGravity);
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) tag.put("neoforge:attachments", attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("neoforge:attachments")) deserializeAttachments(registryAccess(), tag.getCompound("neoforge:attachments"));
        readAdditionalSaveData(tag);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + position + "]";
    }
}
