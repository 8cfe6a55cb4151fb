// Stand-in for the host's ModelPart: pose fields and visibility only.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1f, yScale = 1f, zScale = 1f;
    public boolean visible = true;
    public boolean skipDraw;

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public void setRotation(float xRot, float yRot, float zRot) { this.xRot = xRot; this.yRot = yRot; this.zRot = zRot; }
    public void copyFrom(ModelPart o) { x = o.x; y = o.y; z = o.z; xRot = o.xRot; yRot = o.yRot; zRot = o.zRot; xScale = o.xScale; yScale = o.yScale; zScale = o.zScale; }
    /**
     * Resets to zero pose and unit scale, whereas Minecraft's ModelPart restores its baked initial
     * pose.
     */
    public void resetPose() { x = y = z = 0; xRot = yRot = zRot = 0; xScale = yScale = zScale = 1f; }
}
