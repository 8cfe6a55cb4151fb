/*
 * Simulates one ragdoll segment as a sphere with fixed mass and radius, a linear velocity and
 * three damped spin rates. Each step, update integrates gravity and drag, and constrainToGround
 * lifts the part back above the floor. An outside solver can shift the part with move, then call
 * captureConstraintVelocity to rebuild velocity from the real displacement since update. save and
 * load round-trip every field through an NBT tag.
 */
package syvilor.entity.ragdoll;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public class RagdollBodyPart {
    private Vec3 position;
    private Vec3 previousPosition;
    private Vec3 velocity;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float angularX;
    private float angularY;
    private float angularZ;
    private final float mass;
    private final float radius;

    public RagdollBodyPart(Vec3 position, float mass, float radius) {
        this.position = position;
        this.previousPosition = position;
        this.velocity = Vec3.ZERO;
        this.mass = mass;
        this.radius = radius;
    }

    /**
     * Impulses shorter than 0.01 are ignored. Mass is floored at 0.1, so impulse (1,0,0) on mass 2
     * adds 0.5 to x velocity. Spin comes from the horizontal parts of the impulse only.
     */
    public void applyImpulse(Vec3 impulse) {
        if (impulse != null && !(impulse.lengthSqr() < 0.0001)) {
            velocity = velocity.add(impulse.scale(1.0 / Math.max(0.1F, mass)));
            angularX += (float) (impulse.z * 0.035);
            angularY += (float) (impulse.x * 0.02);
            angularZ += (float) ((impulse.x - impulse.z) * 0.03);
        }
    }

    /**
     * Gravity is added before the 0.91 drag, and spin decays by 0.78 per call whatever dt is.
     * previousPosition is stored first because captureConstraintVelocity measures from it.
     */
    public void update(double dt) {
        previousPosition = position;
        velocity = velocity.add(0, -0.055 * dt, 0).scale(0.91);
        position = position.add(velocity.scale(dt));
        rotX = (float) (rotX + angularX * dt);
        rotY = (float) (rotY + angularY * dt);
        rotZ = (float) (rotZ + angularZ * dt);
        angularX *= 0.78F;
        angularY *= 0.78F;
        angularZ *= 0.78F;
    }

    /**
     * Acts only when the sphere's bottom is below groundY. A downward speed becomes a 10 percent
     * bounce, and sliding speed keeps 42 percent.
     */
    public void constrainToGround(double groundY) {
        if (position.y - radius >= groundY) {
            return;
        }

        position = new Vec3(position.x, groundY + radius, position.z);
        if (velocity.y < 0) {
            velocity = new Vec3(velocity.x * 0.42, -velocity.y * 0.1, velocity.z * 0.42);
        }
        angularX *= 0.45F;
        angularY *= 0.45F;
        angularZ *= 0.45F;
    }

    /**
     * Adds squared linear speed and squared spin rates into a single activity measure.
     */
    public double speedSqr() {
        return velocity.lengthSqr() + angularX * angularX + angularY * angularY + angularZ * angularZ;
    }

    public Vec3 position() {
        return position;
    }

    /**
     * Returns 0 for a non-positive mass instead of dividing by it.
     */
    public float inverseMass() {
        return mass <= 0 ? 0 : 1.0F / mass;
    }

    public void move(Vec3 delta) {
        position = position.add(delta);
    }

    /**
     * Constraint moves count as motion here. Only 82 percent is kept, so a shift of 1.0 since
     * update gives a velocity of 0.82.
     */
    public void captureConstraintVelocity() {
        velocity = position.subtract(previousPosition).scale(0.82);
    }

    /**
     * Moves each angle the fraction amount toward its target: 0 leaves it unchanged and 1 snaps to
     * it.
     */
    public void blendRotation(float targetX, float targetY, float targetZ, float amount) {
        rotX += (targetX - rotX) * amount;
        rotY += (targetY - rotY) * amount;
        rotZ += (targetZ - rotZ) * amount;
    }

    public float rotX() {
        return rotX;
    }

    public float rotY() {
        return rotY;
    }

    public float rotZ() {
        return rotZ;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", position.x);
        tag.putDouble("Y", position.y);
        tag.putDouble("Z", position.z);
        tag.putDouble("PX", previousPosition.x);
        tag.putDouble("PY", previousPosition.y);
        tag.putDouble("PZ", previousPosition.z);
        tag.putDouble("VX", velocity.x);
        tag.putDouble("VY", velocity.y);
        tag.putDouble("VZ", velocity.z);
        tag.putFloat("RotX", rotX);
        tag.putFloat("RotY", rotY);
        tag.putFloat("RotZ", rotZ);
        tag.putFloat("AX", angularX);
        tag.putFloat("AY", angularY);
        tag.putFloat("AZ", angularZ);
        tag.putFloat("Mass", mass);
        tag.putFloat("Radius", radius);
        return tag;
    }

    public static RagdollBodyPart load(CompoundTag tag) {
        RagdollBodyPart part = new RagdollBodyPart(
                new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")),
                tag.getFloat("Mass"),
                tag.getFloat("Radius")
        );
        part.previousPosition = new Vec3(tag.getDouble("PX"), tag.getDouble("PY"), tag.getDouble("PZ"));
        part.velocity = new Vec3(tag.getDouble("VX"), tag.getDouble("VY"), tag.getDouble("VZ"));
        part.rotX = tag.getFloat("RotX");
        part.rotY = tag.getFloat("RotY");
        part.rotZ = tag.getFloat("RotZ");
        part.angularX = tag.getFloat("AX");
        part.angularY = tag.getFloat("AY");
        part.angularZ = tag.getFloat("AZ");
        return part;
    }
}
