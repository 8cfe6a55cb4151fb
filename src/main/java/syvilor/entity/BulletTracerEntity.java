/*
 * Moves a bullet tracer by recomputing its position on the server every tick from a fixed start,
 * direction and speed, rather than from entity motion. The shooter must call setup once, or the
 * first server tick discards the tracer. Each tick advances the distance at the visual velocity
 * and subtracts a gravity drop worked out from the real muzzle velocity. When the target distance
 * is reached, the tracer snaps to the exact end point and discards itself. Flight state
 * round-trips through NBT so that a reloaded tracer resumes where it was.
 */
package syvilor.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Server-computed tracer: starts at the muzzle and follows a ballistic drop under GRAVITY.
 * Short shots use a raised visual velocity so the tracer stays visible for at least
 * {@code MIN_FLIGHT_TICKS}; the drop is still computed from the real muzzle velocity.
 * Ends at {@code targetDistance} from spawn along the fire direction, then discards.
 */
public class BulletTracerEntity extends Entity implements GeoEntity {
    /**
     * Gravity in blocks per second squared, since the drop formula pairs it with times in seconds
     * taken from blocks-per-second velocities.
     */
    private static final double GRAVITY = 9.8;
    /** Safety cap on flight ticks if flight doesn't complete. */
    private static final int MAX_LIFETIME_TICKS = 200;
    /** Longest distance a tracer flies. */
    private static final double MAX_FLIGHT_DISTANCE = 300.0;
    /**
     * Shortest on-screen flight in ticks; resolveVisualVelocity slows short shots down to reach
     * it.
     */
    private static final int MIN_FLIGHT_TICKS = 5;

    private double startX, startY, startZ;
    private double dirX, dirY, dirZ;
    private double muzzleVelocity;
    /**
     * visualVelocity sets how fast the tracer moves; muzzleVelocity only sets how much it drops.
     */
    private double visualVelocity;
    private double targetDistance = MAX_FLIGHT_DISTANCE;
    private int flightTicks;
    private boolean initialized;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public BulletTracerEntity(EntityType<? extends BulletTracerEntity> entityType, Level level) {
        super(entityType, level);
        this.noCulling = true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /**
     * Positions are start plus direction times distance, so a unit-length direction keeps
     * distances in blocks. Distance is clamped to 0..MAX_FLIGHT_DISTANCE before the visual speed
     * is derived from it. Yaw comes from the horizontal components, and pitch from the vertical
     * component against the horizontal length, which is floored at 0.0001.
     */
    public void setup(Vec3 start, Vec3 direction, double muzzleVelocityBlocksPerSecond, double distanceBlocks) {
        this.startX = start.x;
        this.startY = start.y;
        this.startZ = start.z;
        this.dirX = direction.x;
        this.dirY = direction.y;
        this.dirZ = direction.z;
        this.muzzleVelocity = muzzleVelocityBlocksPerSecond;
        this.targetDistance = Math.min(MAX_FLIGHT_DISTANCE, Math.max(0, distanceBlocks));
        this.visualVelocity = resolveVisualVelocity(muzzleVelocity, targetDistance);
        double horiz = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        setYRot((float) Math.toDegrees(Math.atan2(direction.x, direction.z)));
        setXRot((float) Math.toDegrees(Math.atan2(direction.y, Math.max(horiz, 0.0001))));
        this.initialized = true;
    }

    private static double resolveVisualVelocity(double muzzleVelocity, double targetDistance) {
        if (muzzleVelocity <= 0 || targetDistance <= 0) return muzzleVelocity;
        // A speed or distance of zero or less is returned unchanged. Otherwise, for example, 10
        // blocks at 400 blocks/s is 20 blocks per tick, so 0.5 ticks. That is under
        // MIN_FLIGHT_TICKS, so the visual speed becomes 10 / 0.25 = 40 blocks/s, which is 2 blocks
        // per tick over 5 ticks.
        double trueFlightTicks = targetDistance / (muzzleVelocity / 20.0);
        if (trueFlightTicks >= MIN_FLIGHT_TICKS) return muzzleVelocity;
        return targetDistance / (MIN_FLIGHT_TICKS / 20.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        baseTick();
        if (level().isClientSide) {
            // Position is driven by the server.
            return;
        }

        // A tracer whose setup never ran is removed at once. The lifetime cap removes one that
        // never reaches its end distance.
        if (!initialized || flightTicks > MAX_LIFETIME_TICKS) {
            discard();
            return;
        }

        flightTicks++;
        double t = flightTicks / 20.0;
        double horizDist = visualVelocity * t;
        if (horizDist >= targetDistance) {
            // The final drop uses the real flight time, so the end point matches where the real
            // bullet would be, however fast the tracer was drawn.
            double tEnd = targetDistance / muzzleVelocity;
            double dropEnd = 0.5 * GRAVITY * tEnd * tEnd;
            setPos(startX + dirX * targetDistance,
                    startY + dirY * targetDistance - dropEnd,
                    startZ + dirZ * targetDistance);
            discard();
            return;
        }

        // trueT is the time the real bullet would take to cover horizDist. For example, 2 blocks
        // at 400 blocks/s gives 0.005 s and a drop of about 0.00012 blocks. With zero muzzle
        // velocity, the tracer's own elapsed time is used instead.
        double trueT = muzzleVelocity > 0 ? horizDist / muzzleVelocity : t;
        double drop = 0.5 * GRAVITY * trueT * trueT;
        setPos(startX + dirX * horizDist,
                startY + dirY * horizDist - drop,
                startZ + dirZ * horizDist);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("StartX", startX);
        tag.putDouble("StartY", startY);
        tag.putDouble("StartZ", startZ);
        tag.putDouble("DirX", dirX);
        tag.putDouble("DirY", dirY);
        tag.putDouble("DirZ", dirZ);
        tag.putDouble("MuzzleVelocity", muzzleVelocity);
        tag.putDouble("VisualVelocity", visualVelocity);
        tag.putDouble("TargetDistance", targetDistance);
        tag.putInt("FlightTicks", flightTicks);
        tag.putBoolean("Initialized", initialized);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        startX = tag.getDouble("StartX");
        startY = tag.getDouble("StartY");
        startZ = tag.getDouble("StartZ");
        dirX = tag.getDouble("DirX");
        dirY = tag.getDouble("DirY");
        dirZ = tag.getDouble("DirZ");
        muzzleVelocity = tag.getDouble("MuzzleVelocity");
        visualVelocity = tag.getDouble("VisualVelocity");
        targetDistance = tag.getDouble("TargetDistance");
        flightTicks = tag.getInt("FlightTicks");
        initialized = tag.getBoolean("Initialized");
        // A missing or zero VisualVelocity (getDouble yields 0 for an absent key) is recomputed
        // from the stored muzzle velocity and distance.
        if (visualVelocity <= 0) {
            visualVelocity = resolveVisualVelocity(muzzleVelocity, targetDistance);
        }
    }
}
