package com.dratavia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/** The liquid column of the barrel and machine screens: the water texture tinted with the liquid's colour. */
public final class GuiWater {
    private static final ResourceLocation WATER = ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_still");

    private GuiWater() {}

    /**
     * Fills width x height from (x, y) with water tiles, bottom up. The colour is read as RGB and
     * drawn opaque, because callers pass it both with and without an alpha byte.
     */
    public static void draw(GuiGraphics g, int x, int y, int width, int height, int color) {
        // An empty tank draws nothing.
        if (height <= 0 || width <= 0) return;
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(WATER);
        float r = (color >> 16 & 255) / 255f, gr = (color >> 8 & 255) / 255f, b = (color & 255) / 255f;
        // Tiles of at most 16 px are laid from the bottom, so the surface tile is the short one.
        // For example, height 24 gives a 16-px tile at the bottom and an 8-px tile on top.
        for (int bottom = y + height; bottom > y; bottom -= 16) {
            int tile = Math.min(16, bottom - y);
            g.blit(x, bottom - tile, 0, width, tile, sprite, r, gr, b, 1f);
        }
    }
}
