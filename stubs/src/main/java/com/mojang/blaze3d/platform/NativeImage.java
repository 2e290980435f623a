// Stand-in for blaze3d's NativeImage: only the members dratavia calls. Pixels are kept in memory
// as ABGR ints, as the host keeps them; reading decodes PNG data; the GL download does nothing.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Not an image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++)
            for (int x = 0; x < result.width; x++) {
                int argb = image.getRGB(x, y);
                result.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
            }
        return result;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    public void downloadTexture(int level, boolean opaque) {}

    @Override
    public void close() {}
}
