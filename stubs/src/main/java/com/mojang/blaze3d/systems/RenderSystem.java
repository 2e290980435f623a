// Stand-in for blaze3d's RenderSystem: only the members dratavia calls. The stand-in renders on
// whatever thread calls it, so queued calls run at once; GL state calls do nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f(), PROJECTION = new Matrix4f();

    private RenderSystem() {}

    public static boolean isOnRenderThread() { return true; }
    public static void assertOnRenderThread() {}
    public static void recordRenderCall(RenderCall call) { call.execute(); }

    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static Matrix4f getProjectionMatrix() { return PROJECTION; }

    public static void enableDepthTest() {}
    public static void depthMask(boolean flag) {}
    public static void disableBlend() {}
}
