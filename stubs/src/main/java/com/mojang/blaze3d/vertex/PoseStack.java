// Stand-in for blaze3d's PoseStack: only the members dratavia calls. The matrices are real (joml).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    /**
     * Unlike Minecraft's PoseStack, a uniform negative scale such as (-1, -1, -1) leaves the
     * normals unflipped here.
     */
    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        // Uniform scales leave the normals as they are; others scale them inversely.
        if (x != y || y != z) p.normal.scale(1f / x, 1f / y, 1f / z);
    }

    public void mulPose(Quaternionf rotation) {
        Pose p = last();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose p = last();
        poses.push(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void popPose() { poses.pop(); }

    public Pose last() { return poses.peek(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f pose() { return pose; }
    }
}
