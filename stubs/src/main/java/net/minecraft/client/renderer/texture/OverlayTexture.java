// Stand-in for Minecraft's OverlayTexture: only the members dratavia calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0xA0000;
}
