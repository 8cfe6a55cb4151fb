// Stand-in for the host's PoseStack: a real stack of joml matrices, only the members the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.addLast(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { stack.addLast(stack.getLast().copy()); }
    /**
     * Popping the base entry is silently ignored here, where the host's PoseStack throws.
     */
    public void popPose() { if (stack.size() > 1) stack.removeLast(); }
    public Pose last() { return stack.getLast(); }
    public boolean clear() { return stack.size() == 1; }
    public void setIdentity() { last().pose.identity(); last().normal.identity(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) last().normal.scale(1f / x, 1f / y, 1f / z);
    }

    public void mulPose(Quaternionf q) { last().pose.rotate(q); last().normal.rotate(q); }
    public void mulPose(Matrix4f m) { last().pose.mul(m); }
    public void rotateAround(Quaternionf q, float x, float y, float z) { last().pose.rotateAround(q, x, y, z); last().normal.rotate(q); }
}
