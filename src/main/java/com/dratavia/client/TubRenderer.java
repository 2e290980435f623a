/*
 * Draws a tub block entity's contents as it is stomped: loose berry boxes that sink and flatten,
 * and a tinted translucent juice surface that rises and grows opaque. render turns the tub's berry
 * count and clamped stomp progress into a fill fraction d, then hands geometry to three helpers.
 * surface emits one flat quad, berry builds a six-faced box, and quad writes each face's four
 * vertices with a small UV window into the grape's berry texture. Both layers read the same d, so
 * from one to seven stomps both are drawn.
 */
package com.dratavia.client;

import com.dratavia.TubEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class TubRenderer implements BlockEntityRenderer<TubEntity> {
    private static final ResourceLocation WATER = ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_still");

    public TubRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(TubEntity tub, float partialTick, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // A tub with no berries or no grape kind draws nothing; the grape name is also needed to
        // build the berry texture path below.
        if (tub.count == 0 || tub.grape.isEmpty()) return;
        // Stomps are clamped to 0..8 so d stays within 0..1; for example, 4 stomps give d = 0.5.
        int stomps = Math.min(8, Math.max(0, tub.stomps));
        float d = stomps / 8f;
        // Height is in pixels: it starts at 3.02 and rises 0.14 per berry, scaled by d, so 5
        // berries at 8 stomps give 3.02 + 0.7 = 3.72; eye converts that to block units.
        float depth = 3.02f + tub.count * 0.14f * d;
        float eye = depth / 16;
        if (stomps > 0) {
            TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(WATER);
            // Each listed grape maps to a packed RGB value and any other uses the default; the
            // shifts below unpack it into 0-255 channels, and alpha is 230 times d, e.g. 115 at 4
            // stomps.
            int color = switch (tub.grape) {case "grenache" -> 0xa73b55; case "chardonnay" -> 0xc4ae4d; case "pinot_noir" -> 0x6c304a; default -> 0x77376d;};
            surface(buffer.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS)), pose, eye, sprite.getU0(), sprite.getV0(),
                    sprite.getU1(), sprite.getV1(), color >> 16 & 255, color >> 8 & 255, color & 255, Math.round(230f * d), light, overlay);
        }
        // Berries stop being drawn only once stomping is complete.
        if (stomps < 8) {
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("dratavia", "textures/block/" + tub.grape + "_tub_berry.png");
            VertexConsumer berries = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
            int remaining = tub.count * 3;
            // pressed stays 0 for the first half of stomping and climbs to 1 at full, so at most
            // 85% of berries vanish; 4 berries at 6 stomps give d = 0.75, pressed = 0.5, and
            // ceil(12 × 0.575) = 7 of 12 drawn.
            float pressed = Math.max(0f, (d - 0.5f) * 2f);
            int visible = (int) Math.ceil(remaining * (1f - pressed * 0.85f));
            for (int i = 0; i < visible; i++) {
                // scatter berries over an 8x6 grid of cells with a deterministic jitter
                int spot = i * 19 % 48;
                // Size grows with d, so berries widen by up to 0.42 pixels as they are pressed.
                float size = 0.9f + (i * 13 % 7) * 0.035f + d * 0.42f;
                // Columns sit 1.43 pixels apart and rows 1.86, each cell with a fixed jitter of up
                // to 0.39 pixels on x and 0.72 on z.
                float x = 2.22f + spot % 8 * 1.43f + (spot * 17 + 3) % 11 * 0.039f;
                float z = 2.22f + spot / 8 * 1.86f + (spot * 23 + 7) % 13 * 0.06f;
                // Height shrinks with the square of the remaining progress and never falls below
                // 0.09 pixels.
                float flattened = (0.85f + i % 3 * 0.14f) * (1 - d) * (1 - d) + 0.09f;
                // Before any stomp, berries sit on the 3.02 floor; afterwards they sit 0.025
                // pixels under the juice surface.
                float y = stomps == 0 ? 3.02f : eye * 16 - 0.025f;
                // The last argument picks one of five texture offsets, 0.06 to 0.54, so
                // neighbouring berries sample different patches.
                berry(berries, pose, x, y, z, size, flattened, 0.06f + i % 5 * 0.12f, light, overlay);
            }
        }
    }

    /**
     * Converts a box given in pixels, with its min corner at x, y, z, into block units and emits
     * all six faces, each with its outward axis normal.
     */
    private static void berry(VertexConsumer consumer, PoseStack pose, float x, float y, float z, float size, float height, float pattern, int light, int overlay) {
        float minX = x / 16, minY = y / 16, minZ = z / 16;
        float maxX = (x + size) / 16, maxY = (y + height) / 16, maxZ = (z + size) / 16;
        quad(consumer, pose, new float[][]{{minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}}, 0, 1, 0, pattern, light, overlay);
        quad(consumer, pose, new float[][]{{minX, minY, maxZ}, {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}}, 0, -1, 0, pattern, light, overlay);
        quad(consumer, pose, new float[][]{{maxX, maxY, minZ}, {maxX, minY, minZ}, {minX, minY, minZ}, {minX, maxY, minZ}}, 0, 0, -1, pattern, light, overlay);
        quad(consumer, pose, new float[][]{{minX, maxY, maxZ}, {minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}}, 0, 0, 1, pattern, light, overlay);
        quad(consumer, pose, new float[][]{{minX, maxY, minZ}, {minX, minY, minZ}, {minX, minY, maxZ}, {minX, maxY, maxZ}}, -1, 0, 0, pattern, light, overlay);
        quad(consumer, pose, new float[][]{{maxX, maxY, maxZ}, {maxX, minY, maxZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}}, 1, 0, 0, pattern, light, overlay);
    }

    private static void quad(VertexConsumer consumer, PoseStack pose, float[][] corners, int nx, int ny, int nz, float offset, int light, int overlay) {
        // UVs are in the berry texture's own 0-1 space, not the block atlas; each face samples a
        // 2/16 square starting at offset.
        float end = offset + 2f / 16f;
        float[][] coords = {{offset, offset}, {offset, end}, {end, end}, {end, offset}};
        for (int i = 0; i < 4; i++) {
            // Vertices are opaque white, so the colour comes only from the texture.
            consumer.addVertex(pose.last().pose(), corners[i][0], corners[i][1], corners[i][2]).setColor(0xff, 0xff, 0xff, 0xff)
                    .setUv(coords[i][0], coords[i][1]).setOverlay(overlay).setLight(light).setNormal(pose.last(), nx, ny, nz);
        }
    }

    /**
     * Emits one upward-facing quad at height eye spanning 2 to 14 pixels on x and z, mapped across
     * the whole water sprite in the block atlas and tinted with the given colour and alpha.
     */
    private static void surface(VertexConsumer consumer, PoseStack pose, float eye, float left, float top, float right, float bottom, int r, int g, int b, int alpha, int light, int overlay) {
        Matrix4f matrix = pose.last().pose();
        PoseStack.Pose normal = pose.last();
        float inset = 0.125f;
        float d = 0.75f;
        consumer.addVertex(matrix, inset, eye, inset).setColor(r, g, b, alpha).setUv(left, top).setOverlay(overlay).setLight(light).setNormal(normal, 0, 1, 0);
        consumer.addVertex(matrix, inset, eye, inset + d).setColor(r, g, b, alpha).setUv(left, bottom).setOverlay(overlay).setLight(light).setNormal(normal, 0, 1, 0);
        consumer.addVertex(matrix, inset + d, eye, inset + d).setColor(r, g, b, alpha).setUv(right, bottom).setOverlay(overlay).setLight(light).setNormal(normal, 0, 1, 0);
        consumer.addVertex(matrix, inset + d, eye, inset).setColor(r, g, b, alpha).setUv(right, top).setOverlay(overlay).setLight(light).setNormal(normal, 0, 1, 0);
    }
}
