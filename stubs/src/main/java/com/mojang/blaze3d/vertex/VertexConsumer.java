// Stand-in for blaze3d's VertexConsumer: only the members dratavia calls. Chainable; draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Each call ignores its arguments and returns this, so no vertex data is kept, unlike blaze3d's
 * consumers, which write it into a buffer.
 */
public interface VertexConsumer {
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }
    default VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
