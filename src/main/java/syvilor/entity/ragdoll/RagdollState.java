/*
 * Runs a small position-based ragdoll for a corpse: initialize places eleven body parts around the
 * entity from its death yaw and kicks them with an impulse taken from the hit direction, the
 * entity's velocity or a UUID-derived seed. Each tick moves the parts, clamps them to a flat floor
 * at the corpse's height, relaxes the fixed joint table several times, and then derives per-bone
 * rotations from the settled positions. The state stops advancing once it freezes, either by age
 * or after a run of near-still ticks. initialize or load must run before tick, because tick and
 * the impulse code read parts from the shared map.
 */
package syvilor.entity.ragdoll;

import syvilor.entity.CorpseData;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Deterministic lightweight simulation used for corpse physics. */
public class RagdollState {
    /**
     * Hard cap on simulated ticks; tick freezes the state once ageTicks reaches this, even if
     * parts are still moving.
     */
    public static final int MAX_RAGDOLL_TICKS = 120;
    /**
     * Number of consecutive ticks whose fastest part stays under STABLE_SPEED_SQR before the state
     * freezes early.
     */
    private static final int STABLE_TICKS_TO_FREEZE = 16;
    /**
     * Joint relaxation passes per tick; each pass is followed by a ground clamp because joint
     * moves can push parts back below the floor.
     */
    private static final int CONSTRAINT_ITERATIONS = 5;
    /**
     * Compared against squared speeds, so the real threshold is a speed of about 0.027 per tick,
     * the square root of 0.00075.
     */
    private static final double STABLE_SPEED_SQR = 0.00075D;

    /**
     * Pairs of parts that solveJoints pulls toward a rest distance; the last two entries tie the
     * left side to the right side across the body rather than along a limb.
     */
    private static final List<RagdollJoint> JOINTS = List.of(
        new RagdollJoint(Part.HEAD, Part.CHEST, 0.42F, 0.92F),
        new RagdollJoint(Part.CHEST, Part.PELVIS, 0.46F, 0.96F),
        new RagdollJoint(Part.CHEST, Part.LEFT_ARM, 0.36F, 0.88F),
        new RagdollJoint(Part.CHEST, Part.RIGHT_ARM, 0.36F, 0.88F),
        new RagdollJoint(Part.LEFT_ARM, Part.LEFT_HAND, 0.44F, 0.86F),
        new RagdollJoint(Part.RIGHT_ARM, Part.RIGHT_HAND, 0.44F, 0.86F),
        new RagdollJoint(Part.PELVIS, Part.LEFT_LEG, 0.36F, 0.90F),
        new RagdollJoint(Part.PELVIS, Part.RIGHT_LEG, 0.36F, 0.90F),
        new RagdollJoint(Part.LEFT_LEG, Part.LEFT_FOOT, 0.42F, 0.86F),
        new RagdollJoint(Part.RIGHT_LEG, Part.RIGHT_FOOT, 0.42F, 0.86F),
        new RagdollJoint(Part.LEFT_ARM, Part.RIGHT_ARM, 0.56F, 0.55F),
        new RagdollJoint(Part.LEFT_LEG, Part.RIGHT_LEG, 0.32F, 0.50F)
    );

    /**
     * Filled by initialize or load; after a load some entries can be missing, which is why
     * solveJoints and derive check for null.
     */
    private final EnumMap<Part, RagdollBodyPart> parts = new EnumMap<>(Part.class);
    private boolean active;
    private boolean frozen;
    private int ageTicks;
    private int stableTicks;
    /**
     * Derived from the corpse UUID, so the same corpse always gets the same fallback impulse
     * direction.
     */
    private long seed;

    public void initialize(Entity corpse, CorpseData data, Vec3 entityVelocity) {
        Vec3 base = corpse.position();
        this.seed = corpse.getUUID().getMostSignificantBits() ^ corpse.getUUID().getLeastSignificantBits();
        this.active = true;
        this.frozen = false;
        this.ageTicks = 0;
        this.stableTicks = 0;
        // Clearing first lets initialize run again on the same state without leftover parts.
        this.parts.clear();

        float yaw = data == null ? corpse.getYRot() : data.getDeathYaw();
        // Parts are offset sideways along this vector, with positive scales going to the LEFT_*
        // parts and negative scales to the RIGHT_* parts.
        Vec3 right = yawRight(yaw);
        add(Part.HEAD, base.add(0.0D, 1.55D, 0.0D), 1.0F, 0.16F);
        add(Part.CHEST, base.add(0.0D, 1.14D, 0.0D), 4.2F, 0.27F);
        add(Part.PELVIS, base.add(0.0D, 0.72D, 0.0D), 3.6F, 0.24F);
        add(Part.LEFT_ARM, base.add(right.scale(0.30D)).add(0.0D, 1.08D, 0.0D), 1.35F, 0.12F);
        add(Part.RIGHT_ARM, base.add(right.scale(-0.30D)).add(0.0D, 1.08D, 0.0D), 1.35F, 0.12F);
        add(Part.LEFT_HAND, base.add(right.scale(0.44D)).add(0.0D, 0.72D, 0.0D), 0.75F, 0.10F);
        add(Part.RIGHT_HAND, base.add(right.scale(-0.44D)).add(0.0D, 0.72D, 0.0D), 0.75F, 0.10F);
        add(Part.LEFT_LEG, base.add(right.scale(0.15D)).add(0.0D, 0.42D, 0.0D), 2.0F, 0.14F);
        add(Part.RIGHT_LEG, base.add(right.scale(-0.15D)).add(0.0D, 0.42D, 0.0D), 2.0F, 0.14F);
        add(Part.LEFT_FOOT, base.add(right.scale(0.15D)).add(0.0D, 0.10D, 0.0D), 1.0F, 0.12F);
        add(Part.RIGHT_FOOT, base.add(right.scale(-0.15D)).add(0.0D, 0.10D, 0.0D), 1.0F, 0.12F);

        // The impulse direction falls back in order: recorded hit direction, then the entity's own
        // velocity, then a seeded random direction; a squared length under 0.0001 counts as
        // absent.
        Vec3 impulse = data == null ? Vec3.ZERO : data.getHitDirection();
        if (impulse.lengthSqr() < 0.0001D) {
            impulse = entityVelocity != null && !(entityVelocity.lengthSqr() < 0.0001D)
                ? entityVelocity.normalize()
                : randomImpulse();
        }
        // Strength is speed plus 0.55, capped at 1.15: a corpse moving at 0.3 per tick gets 0.85,
        // and a still one gets 0.55.
        double strength = Mth.clamp((entityVelocity == null ? 0.0D : entityVelocity.length()) + 0.55D, 0.35D, 1.15D);
        Vec3 scaled = impulse.normalize().scale(strength);
        applyInitialImpulse(data == null ? CorpseData.DeathPose.DEFAULT_DEATH : data.getDeathPose(), scaled);
    }

    private void add(Part part, Vec3 pos, float mass, float radius) {
        parts.put(part, new RagdollBodyPart(pos, mass, radius));
    }

    private Vec3 randomImpulse() {
        // The low 10 bits of the seed pick a heading around the circle; for example, 512 gives an
        // angle just over pi.
        double angle = (seed & 1023L) / 1023.0D * Math.PI * 2.0D;
        return new Vec3(Math.cos(angle), 0.15D, Math.sin(angle));
    }

    /**
     * Returns a horizontal unit vector perpendicular to the yaw: yaw 0 gives (1, 0, 0) and yaw 90
     * gives (0, 0, -1).
     */
    private Vec3 yawRight(float yaw) {
        double radians = Math.toRadians(yaw);
        return new Vec3(Math.cos(radians), 0.0D, -Math.sin(radians));
    }

    /**
     * Runs only from initialize after every part is added, so these lookups find their parts. The
     * chest gets the full push and the pelvis 0.45 of it; the pose then adds more to one side's
     * arm and leg or to the head, and any other pose gives the chest a second push at 0.6.
     */
    private void applyInitialImpulse(CorpseData.DeathPose pose, Vec3 impulse) {
        part(Part.CHEST).applyImpulse(impulse);
        part(Part.PELVIS).applyImpulse(impulse.scale(0.45D));
        switch (pose) {
            case FALL_LEFT -> {
                part(Part.LEFT_ARM).applyImpulse(impulse.scale(1.2D));
                part(Part.LEFT_LEG).applyImpulse(impulse.scale(0.8D));
            }
            case FALL_RIGHT -> {
                part(Part.RIGHT_ARM).applyImpulse(impulse.scale(1.2D));
                part(Part.RIGHT_LEG).applyImpulse(impulse.scale(0.8D));
            }
            case FALL_FORWARD, FALL_BACK -> part(Part.HEAD).applyImpulse(impulse.scale(1.1D));
            default -> part(Part.CHEST).applyImpulse(impulse.scale(0.6D));
        }
    }

    public void tick(Entity corpse) {
        if (!active || frozen) {
            return;
        }
        ageTicks++;
        // The floor is a flat plane at the corpse entity's own height.
        double floor = corpse.getY();
        double maxSpeed = 0.0D;
        for (RagdollBodyPart part : parts.values()) {
            part.update(1.0D);
            part.constrainToGround(floor);
            // maxSpeed keeps the largest squared speed seen both before and after the joint
            // passes.
            maxSpeed = Math.max(maxSpeed, part.speedSqr());
        }
        for (int i = 0; i < CONSTRAINT_ITERATIONS; i++) {
            solveJoints();
            for (RagdollBodyPart part : parts.values()) {
                part.constrainToGround(floor);
            }
        }
        // Rotations are derived from the constrained positions, before their velocity is captured.
        deriveBoneRotations();
        for (RagdollBodyPart part : parts.values()) {
            part.captureConstraintVelocity();
            maxSpeed = Math.max(maxSpeed, part.speedSqr());
        }
        // Only a tick in which every part is slow extends the stable run; one fast tick restarts
        // the count from zero.
        if (maxSpeed < STABLE_SPEED_SQR) {
            stableTicks++;
        } else {
            stableTicks = 0;
        }
        if (ageTicks >= MAX_RAGDOLL_TICKS || stableTicks >= STABLE_TICKS_TO_FREEZE) {
            freeze();
        }
    }

    /**
     * Only initialize and load set frozen back to false, so tick stays a no-op after this call.
     */
    public void freeze() {
        active = false;
        frozen = true;
    }

    public boolean isActive() { return active; }
    public boolean isFrozen() { return frozen; }
    /**
     * Returns null for a part that was never added or that did not load.
     */
    public RagdollBodyPart part(Part part) { return parts.get(part); }

    private void solveJoints() {
        for (RagdollJoint joint : JOINTS) {
            RagdollBodyPart a = part(joint.a());
            RagdollBodyPart b = part(joint.b());
            if (a == null || b == null) {
                continue;
            }
            Vec3 delta = b.position().subtract(a.position());
            double distance = delta.length();
            if (distance < 0.0001D) {
                continue;
            }
            // Example: parts 0.52 apart with restLength 0.42 and stiffness 0.92 give a difference
            // of 0.1/0.52, so the correction is 0.092 along delta. With equal inverse masses each
            // end moves 0.046 toward the other; a compressed joint gives a negative difference and
            // pushes the ends apart.
            double difference = (distance - joint.restLength()) / distance;
            double inverseMassA = a.inverseMass();
            double inverseMassB = b.inverseMass();
            double inverseSum = inverseMassA + inverseMassB;
            // Two parts with zero inverse mass can't be moved, and skipping them also avoids
            // dividing by zero.
            if (inverseSum <= 0.0D) {
                continue;
            }
            Vec3 correction = delta.scale(difference * joint.stiffness());
            a.move(correction.scale(inverseMassA / inverseSum));
            b.move(correction.scale(-inverseMassB / inverseSum));
        }
    }

    /** Stores per-bone orientation derived from the constrained body hierarchy. */
    private void deriveBoneRotations() {
        derive(Part.HEAD, Part.CHEST, 0.85F);
        derive(Part.CHEST, Part.PELVIS, 0.75F);
        // The pelvis aims up at the chest while the chest aims down at the pelvis, so the two
        // point opposite ways.
        derive(Part.PELVIS, Part.CHEST, 0.50F);
        derive(Part.LEFT_ARM, Part.LEFT_HAND, 0.80F);
        derive(Part.RIGHT_ARM, Part.RIGHT_HAND, 0.80F);
        derive(Part.LEFT_LEG, Part.LEFT_FOOT, 0.78F);
        derive(Part.RIGHT_LEG, Part.RIGHT_FOOT, 0.78F);
    }

    private void derive(Part part, Part target, float blend) {
        RagdollBodyPart bodyPart = part(part);
        RagdollBodyPart targetPart = part(target);
        if (bodyPart == null || targetPart == null) {
            return;
        }
        Vec3 dir = targetPart.position().subtract(bodyPart.position());
        if (dir.lengthSqr() < 0.0001D) {
            return;
        }
        dir = dir.normalize();
        // Angles are in radians: pitch is positive when dir points down, and yaw is 0 along +Z and
        // pi/2 along +X.
        float pitch = (float)(-Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)));
        float yaw = (float)Math.atan2(dir.x, dir.z);
        // Roll leans with the horizontal direction: dir (1, 0, 0) gives 0.22, capped at 0.45
        // either way.
        float roll = (float)Mth.clamp((dir.x - dir.z) * 0.22D, -0.45D, 0.45D);
        bodyPart.blendRotation(pitch, yaw, roll, blend);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Active", active);
        tag.putBoolean("Frozen", frozen);
        tag.putInt("AgeTicks", ageTicks);
        tag.putInt("StableTicks", stableTicks);
        tag.putLong("Seed", seed);
        ListTag list = new ListTag();
        for (Map.Entry<Part, RagdollBodyPart> entry : parts.entrySet()) {
            CompoundTag partTag = entry.getValue().save();
            // Parts are keyed by enum name, so renaming a Part constant makes older saves drop
            // that part on load.
            partTag.putString("Part", entry.getKey().name());
            list.add(partTag);
        }
        tag.put("Parts", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        active = tag.getBoolean("Active");
        frozen = tag.getBoolean("Frozen");
        ageTicks = tag.getInt("AgeTicks");
        stableTicks = tag.getInt("StableTicks");
        seed = tag.getLong("Seed");
        parts.clear();
        // 10 is the NBT compound tag type, so only compound entries are read back.
        ListTag list = tag.getList("Parts", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag partTag = list.getCompound(i);
            try {
                parts.put(Part.valueOf(partTag.getString("Part")), RagdollBodyPart.load(partTag));
            } catch (IllegalArgumentException ignored) {
                // unknown part names are skipped
            }
        }
    }
}
