/*
 * Makes and caches copies of player skin textures with the drunk face overlay painted over the
 * head area. get reads the bound skin's pixels back from the GPU, stamps the overlay onto them,
 * and registers the result as a DynamicTexture. Entries are keyed by skin location and remember
 * the skin's GL id, so a reloaded skin produces a fresh copy. The cache is access-ordered and
 * capped at 128 entries. The overlay image loads once and is shared until clear releases
 * everything. get must run on the render thread, while clear moves itself there when needed.
 */
package com.dratavia.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.lwjgl.opengl.GL11;

/**
 * Caches copies of player skins whose head region has been overwritten with the drunk face
 * overlay, keyed by the original skin and its GL texture id.
 */
public final class DrunkHeadTextures {
    private record Entry(int originalTextureId, ResourceLocation replacement) {}

    /**
     * With access order set to true, each get moves an entry to the end, so the first entry in
     * iteration order is always the least recently used. Eviction below relies on this.
     */
    private static final Map<ResourceLocation, Entry> CACHE = new LinkedHashMap<>(32, 0.75F, true);
    private static NativeImage face;

    private DrunkHeadTextures() {}

    public static ResourceLocation get(ResourceLocation skin) {
        RenderSystem.assertOnRenderThread();
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        AbstractTexture texture = manager.getTexture(skin);
        // An unknown skin comes back unchanged and is not cached.
        if (texture == null) return skin;
        int original = texture.getId();
        Entry cached = CACHE.get(skin);
        if (cached != null && cached.originalTextureId() == original) return cached.replacement();
        // The GL id differs from the cached one, so the skin texture was recreated. The stale
        // replacement is released before a new one is built.
        if (cached != null) {
            manager.release(cached.replacement());
            CACHE.remove(skin);
        }

        // Binding must happen first, because the size queries and downloadTexture act on the
        // currently bound 2D texture.
        texture.bind();
        int width = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // Textures below the 64x32 skin layout are returned unchanged and not cached, so they are
        // checked again on every call.
        if (width < 64 || height < 32) return skin;
        NativeImage pixels = new NativeImage(width, height, false);
        pixels.downloadTexture(0, false);
        try {
            if (face == null) {
                Resource resource = Minecraft.getInstance().getResourceManager()
                        .getResourceOrThrow(ResourceLocation.fromNamespaceAndPath("dratavia", "textures/entity/drunk_overlay.png"));
                try (var input = resource.open()) { face = NativeImage.read(input); }
            }
            replaceHeadPixels(pixels, face);
        } catch (IOException exception) {
            // The downloaded image is freed before rethrowing, so a failed overlay load does not
            // leak its native memory.
            pixels.close();
            throw new IllegalStateException("Unable to load Dratavia face texture", exception);
        }
        ResourceLocation replacement = manager.register("dratavia/replaced_head", new DynamicTexture(pixels));
        CACHE.put(skin, new Entry(original, replacement));
        // After the put, a 129th entry evicts the least recently used one and releases its GPU
        // texture.
        if (CACHE.size() > 128) {
            var eldest = CACHE.entrySet().iterator();
            Map.Entry<ResourceLocation, Entry> old = eldest.next();
            manager.release(old.getValue().replacement());
            eldest.remove();
        }
        return replacement;
    }

    public static void replaceHeadPixels(NativeImage skin, NativeImage overlay) {
        // The skin is assumed to be square-scaled from 64 wide. A 128-wide skin gives scale 2, so
        // a 64x32 block is painted and each overlay pixel at (x/2, y/2) covers 2x2 skin pixels.
        // Rows stop early if the image is shorter.
        int scale = skin.getWidth() / 64;
        for (int y = 0; y < 16 * scale && y < skin.getHeight(); y++) {
            for (int x = 0; x < 32 * scale; x++) {
                int pixel = overlay.getPixelRGBA(x / scale, y / scale);
                // Fully transparent overlay pixels leave the skin untouched. Any other pixel is
                // written with its alpha forced to opaque.
                if (pixel >>> 24 != 0) skin.setPixelRGBA(x, y, pixel | 0xFF000000);
            }
        }
    }

    public static void clear() {
        // When called off the render thread, clear queues itself to run later on that thread and
        // does nothing now.
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(DrunkHeadTextures::clear);
            return;
        }
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        for (Entry entry : CACHE.values()) manager.release(entry.replacement());
        CACHE.clear();
        if (face != null) {
            face.close();
            face = null;
        }
    }
}
