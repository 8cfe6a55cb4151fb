// Stand-in for the host's Camera: holds position and rotation (set by the host loop or tests).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean detached;

    /**
     * Always puts the camera at the entity's eye and ignores detached, mirror and level; the real
     * camera moves back for third person.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        if (entity != null) {
            setRotation(entity.getYRot(), entity.getXRot());
            setPosition(entity.getEyePosition(partialTick));
        }
    }

    protected void setPosition(double x, double y, double z) { this.position = new Vec3(x, y, z); }
    protected void setPosition(Vec3 pos) { this.position = pos; }
    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot; this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
    public boolean isInitialized() { return entity != null; }
}
