/*
 * Adds a motion-smear post effect to the first-person view while the player has a hangover and the
 * alcohol state's phase is 0. Each frame after the level renders, `render` builds or reuses a
 * `PostChain` sized to the main target, then turns the camera's turn rate and travel speed into a
 * smoothed smear vector. It feeds that vector into the drag pass as uniforms and runs the chain.
 * The static fields carry the previous frame's camera pose and timing between calls. A load or
 * render failure disables the effect until `close` runs, which happens on logout.
 */
package com.dratavia.client;

import com.dratavia.AlcoholNetwork;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class HangoverVision {
    /**
     * `chain` and `drag` are built together, and `close` clears them together; `width` and
     * `height` record the size the chain was built for.
     */
    private static PostChain chain;
    private static PostPass drag;
    private static int width;
    private static int height;
    /**
     * False until one frame has been processed since the last reset, so the history texture is
     * never blended while it holds stale or empty content.
     */
    private static boolean history;
    private static boolean failed;
    private static long lastFrame;
    private static float yaw;
    private static float pitch;
    private static float smearX;
    private static float smearY;
    private static Vec3 position = Vec3.ZERO;

    /**
     * Besides freeing the chain, this clears `failed`, so a logout gives the effect another chance
     * to load.
     */
    public static void close() {
        if (chain != null) chain.close();
        chain = null;
        drag = null;
        history = false;
        failed = false;
        lastFrame = 0L;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        close();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        AlcoholNetwork.State state = AlcoholClient.state(mc.player);
        // Any of these conditions resets the timing and smear state, so the next active frame
        // starts from rest instead of from an old camera pose.
        if (mc.player == null || mc.level == null || mc.screen != null || mc.isPaused()
                || !mc.options.getCameraType().isFirstPerson() || state.phase() != 0 || state.hangover() <= 0) {
            history = false;
            lastFrame = 0L;
            smearX = 0F;
            smearY = 0F;
            return;
        }
        if (failed) return;

        RenderTarget target = mc.getMainRenderTarget();
        try {
            if (chain == null || width != target.width || height != target.height) {
                close();
                width = target.width;
                height = target.height;
                chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), target,
                        ResourceLocation.fromNamespaceAndPath("dratavia", "shaders/post/hangover.json"));
                RenderTarget swap = chain.getTempTarget("swap");
                RenderTarget previous = chain.getTempTarget("previous");
                // The drag pass reads the main image plus the `previous` texture and writes to
                // `swap`. The two blits then copy `swap` back to the screen and into `previous`,
                // so the next frame sees this frame's output.
                drag = chain.addPass("dratavia:hangover_drag", target, swap, true);
                drag.addAuxAsset("PreviousSampler", previous::getColorTextureId, width, height);
                chain.addPass("blit", swap, target, true);
                chain.addPass("blit", swap, previous, true);
                chain.resize(width, height);
            }

            long now = System.nanoTime();
            // A zero `lastFrame` means there is no prior sample, so a nominal 60 fps step is used;
            // otherwise the step is capped at 0.1 s so a stall does not cause a spike.
            float dt = lastFrame == 0L ? 1F / 60F : Math.min(0.1F, (now - lastFrame) / 1_000_000_000F);
            Camera camera = event.getCamera();
            // Turn rate is expressed as degrees per 60 fps frame divided by 90. For example, 3
            // degrees in 1/60 s gives 3/90 ≈ 0.033, which is later clamped to 0.018.
            float dx = lastFrame == 0L ? 0F : Mth.wrapDegrees(camera.getYRot() - yaw) / Math.max(0.001F, dt) / 60F / 90F;
            float dy = lastFrame == 0L ? 0F : (camera.getXRot() - pitch) / Math.max(0.001F, dt) / 60F / 90F;
            float speed = lastFrame == 0L ? 0F : (float) camera.getPosition().distanceTo(position) / Math.max(0.001F, dt);
            // Exponential smoothing that does not depend on frame rate: at dt = 1/60 the smear
            // moves about 21% of the way toward its target each frame.
            float follow = 1F - (float) Math.exp(-dt * 14F);
            smearX = Mth.lerp(follow, smearX, Mth.clamp(dx, -0.018F, 0.018F));
            // Forward or sideways travel adds a vertical smear, up to 5 × 0.00065 = 0.00325 at 5
            // blocks per second or more.
            smearY = Mth.lerp(follow, smearY, Mth.clamp(dy + Math.min(speed, 5F) * 0.00065F, -0.012F, 0.012F));
            float strength = state.hangover() / 100F;
            // Scales the history blend by how much smear there is; a combined smear of 0.011
            // already gives 0.99.
            float moving = Math.min(1F, (Math.abs(smearX) + Math.abs(smearY)) * 90F);

            EffectInstance effect = drag.getEffect();
            effect.safeGetUniform("Trail").set(smearX * strength, smearY * strength);
            effect.safeGetUniform("HistoryWeight").set(history
                    ? Math.min(0.55F, (float) Math.pow(0.28F, dt * 60F)) * strength * moving : 0F);
            effect.safeGetUniform("Phase").set((mc.player.tickCount + event.getPartialTick().getGameTimeDeltaPartialTick(true)) * 0.045F);
            chain.process(event.getPartialTick().getGameTimeDeltaPartialTick(true));
            // Rebinds the main target and restores depth and blend state after the post passes
            // change them, so later rendering stages draw normally.
            target.bindWrite(true);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            history = true;
            lastFrame = now;
            yaw = camera.getYRot();
            pitch = camera.getXRot();
            position = camera.getPosition();
        } catch (Exception error) {
            close();
            // Set after `close`, because `close` clears it.
            failed = true;
            target.bindWrite(true);
            LogUtils.getLogger().error("Could not load Dratavia hangover motion effect", error);
        }
    }
}
