// Stand-in for the host's VertexConsumer: only the members the mod calls; drawing does nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer NOOP = new VertexConsumer() {};

    /**
     * Every method only returns this and stores nothing, where the host's consumers write vertex
     * data to a buffer.
     */
    default VertexConsumer addVertex(float x, float y, float z) { return this; }
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return this; }
    default VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    default VertexConsumer setColor(float r, float g, float b, float a) { return this; }
    default VertexConsumer setColor(int argb) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setUv1(int u, int v) { return this; }
    default VertexConsumer setUv2(int u, int v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(float x, float y, float z) { return this; }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
