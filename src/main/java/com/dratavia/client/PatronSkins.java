package com.dratavia.client;

import com.dratavia.SkinPainter;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Patron skins. Each is the Steve or Alex texture repainted by SkinPainter for a variant,
 * registered as a dynamic texture and cached.
 *
 * The pixels are byte-swapped ABGR<->RGBA before and after painting so SkinPainter works
 * on RGBA values.
 */
public final class PatronSkins {
    private static final ResourceLocation STEVE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png");

    // Access-ordered, so the least recently used skin is the one released when the cache is full.
    private static final Map<Integer, ResourceLocation> MADE =
            new LinkedHashMap<>(64, 0.75f, true);

    /** The texture for this variant; falls back to the vanilla base so a patron never renders white. */
    public static ResourceLocation get(int variant) {
        // Because the map is access-ordered, a hit also marks this skin as most recently used.
        ResourceLocation existing = MADE.get(variant);
        if (existing != null) return existing;

        SkinPainter.Look look = SkinPainter.roll(variant);
        NativeImage img;
        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(look.alex ? ALEX : STEVE).open()) {
            img = NativeImage.read(in);
        } catch (Exception e) {
            // If the base texture can't be read, the untinted base is fine.
            return look.alex ? ALEX : STEVE;
        }
        if (img.getWidth() != 64 || img.getHeight() != 64) {
            img.close(); // not a 64x64 skin layout: nothing we can paint over
            return look.alex ? ALEX : STEVE;
        }

        // Row-major copy: pixel (x, y) is at y * 64 + x. For example, (3, 2) is at 131.
        int[] px = new int[64 * 64];
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) px[y * 64 + x] = swap(img.getPixelRGBA(x, y));
        // SkinPainter works on the RGBA copy in place. Swapping back afterwards keeps the image in
        // its own pixel order.
        SkinPainter.paint(px, look);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) img.setPixelRGBA(x, y, swap(px[y * 64 + x]));

        // One id per variant, so a variant made again after eviction registers under the same id.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dratavia", "patron/skin_" + variant);
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(img));
        MADE.put(variant, id);
        // At most 96 skins are kept. The entry just put is the newest, so the one released is
        // always an older, least recently used skin.
        if (MADE.size() > 96) {
            Iterator<Map.Entry<Integer, ResourceLocation>> it = MADE.entrySet().iterator();
            Minecraft.getInstance().getTextureManager().release(it.next().getValue());
            it.remove();
        }
        return id;
    }

    /** ABGR<->RGBA with alpha untouched; the transform is its own inverse. */
    private static int swap(int c) {
        // Swaps the low and third bytes and keeps the rest. For example, 0x11223344 becomes
        // 0x11443322. The mask after >> stops the sign from leaking in.
        return (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF);
    }

    /** Releases every cached skin texture, on the render thread. */
    public static void clear() {
        // Textures must be released on the render thread, so a call from elsewhere is queued and
        // runs again there.
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(PatronSkins::clear);
            return;
        }
        for (ResourceLocation id : MADE.values())
            Minecraft.getInstance().getTextureManager().release(id);
        MADE.clear();
    }

    private PatronSkins() {}
}
