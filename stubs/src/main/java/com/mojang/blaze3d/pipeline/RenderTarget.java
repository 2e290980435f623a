// Stand-in for blaze3d's RenderTarget: only the members dratavia calls. A size; binding does nothing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width, height;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; }

    public void bindWrite(boolean setViewport) {}

    public int getColorTextureId() { return 0; }
}
