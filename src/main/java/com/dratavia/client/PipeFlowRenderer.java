package com.dratavia.client;

import com.dratavia.PipeContents;
import com.dratavia.PipeFlowNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Replays the pump transfers that PipeFlowNetwork reports: a pulse of liquid, tinted by
 * PipeContents, runs over the pipe hubs from the pump to the target. Anything that is not a liquid
 * rides the route as the item itself.
 */
@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class PipeFlowRenderer {
    private static final ResourceLocation WATER = ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_still");
    /** Blocks travelled per tick. */
    private static final float SPEED = 0.5f;
    /** Length of a liquid pulse, in blocks. */
    private static final float LENGTH = 1.5f;
    /** Half of the hub's 5-to-11-pixel width, plus a hair so the pulse shows over the pipe. */
    private static final double HALF = 3.0 / 16.0 + 0.004;

    /** A flow being replayed, timed from its arrival in the level it arrived in. */
    private record Replay(ClientLevel level, List<BlockPos> path, ItemStack item, int color, long start) {}

    /** Filled by receive and read while rendering, both on the client thread. */
    private static final List<Replay> FLOWS = new ArrayList<>();

    private PipeFlowRenderer() {}

    public static void receive(PipeFlowNetwork.Flow flow) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        FLOWS.add(new Replay(level, flow.path(), flow.item(), PipeContents.liquidColor(flow.item()), level.getGameTime()));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLOWS.clear();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || FLOWS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        float now = level == null ? 0 : level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Distances are in blocks along the route from the pump's centre. The pulse shows from the
        // pump's face (0.5) to the target's face (size - 1.5). A flow from another level, or whose
        // tail has reached the target, is dropped.
        FLOWS.removeIf(f -> f.level() != level || (now - f.start()) * SPEED - LENGTH > f.path().size() - 1.5f);
        if (FLOWS.isEmpty()) return;
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        TextureAtlasSprite sprite = mc.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(WATER);
        for (Replay flow : FLOWS) {
            List<BlockPos> path = flow.path();
            float head = (now - flow.start()) * SPEED;
            float end = path.size() - 1.5f;
            if (flow.color() < 0) {
                // Not a liquid: the item rides the head of the pulse, facing the camera, until it
                // reaches the target.
                if (head < 0.5f || head > end) continue;
                Vec3 at = along(path, head);
                pose.pushPose();
                pose.translate(at.x - camera.x, at.y - camera.y, at.z - camera.z);
                pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
                pose.scale(0.375f, 0.375f, 0.375f);
                mc.getItemRenderer().renderStatic(flow.item(), ItemDisplayContext.FIXED,
                        LevelRenderer.getLightColor(level, path.get((int) (head + 0.5f))), OverlayTexture.NO_OVERLAY,
                        pose, buffers, level, 0);
                pose.popPose();
                continue;
            }
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
            float tail = Math.max(0.5f, head - LENGTH);
            float front = Math.min(end, head);
            // Each step between two block centres gets the part of the pulse that lies on it, lit
            // by the block nearer its middle.
            for (int i = (int) tail; i < front; i++) {
                float from = Math.max(tail, i), to = Math.min(front, i + 1);
                if (from >= to) continue;
                int light = LevelRenderer.getLightColor(level, path.get((int) ((from + to) / 2 + 0.5f)));
                box(consumer, pose.last(), along(path, from), along(path, to), camera, sprite, flow.color(), light);
            }
        }
        buffers.endBatch();
    }

    /** The point at distance d along the route, between the centres of its blocks. */
    private static Vec3 along(List<BlockPos> path, float d) {
        int i = Math.min((int) d, path.size() - 2);
        BlockPos a = path.get(i), b = path.get(i + 1);
        float t = d - i;
        return new Vec3(a.getX() + 0.5 + (b.getX() - a.getX()) * t, a.getY() + 0.5 + (b.getY() - a.getY()) * t,
                a.getZ() + 0.5 + (b.getZ() - a.getZ()) * t);
    }

    /** A tinted water box around the stretch from a to b, camera-relative, HALF out on every side. */
    private static void box(VertexConsumer consumer, PoseStack.Pose last, Vec3 a, Vec3 b, Vec3 camera,
                            TextureAtlasSprite sprite, int color, int light) {
        float x0 = (float) (Math.min(a.x, b.x) - HALF - camera.x), x1 = (float) (Math.max(a.x, b.x) + HALF - camera.x);
        float y0 = (float) (Math.min(a.y, b.y) - HALF - camera.y), y1 = (float) (Math.max(a.y, b.y) + HALF - camera.y);
        float z0 = (float) (Math.min(a.z, b.z) - HALF - camera.z), z1 = (float) (Math.max(a.z, b.z) + HALF - camera.z);
        quad(consumer, last, new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}}, 0, 1, 0, sprite, color, light);
        quad(consumer, last, new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}}, 0, -1, 0, sprite, color, light);
        quad(consumer, last, new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}}, 0, 0, -1, sprite, color, light);
        quad(consumer, last, new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}}, 0, 0, 1, sprite, color, light);
        quad(consumer, last, new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}}, -1, 0, 0, sprite, color, light);
        quad(consumer, last, new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}}, 1, 0, 0, sprite, color, light);
    }

    /** One face spanning the whole water sprite, tinted RGB with a fixed alpha. */
    private static void quad(VertexConsumer consumer, PoseStack.Pose last, float[][] corners, int nx, int ny, int nz,
                             TextureAtlasSprite sprite, int color, int light) {
        float[][] uv = {{sprite.getU0(), sprite.getV0()}, {sprite.getU0(), sprite.getV1()},
                {sprite.getU1(), sprite.getV1()}, {sprite.getU1(), sprite.getV0()}};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(last.pose(), corners[i][0], corners[i][1], corners[i][2])
                    .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, 200)
                    .setUv(uv[i][0], uv[i][1]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                    .setNormal(last, nx, ny, nz);
        }
    }
}
