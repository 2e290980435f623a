/*
 * Runs a two-pass blur over the main render target after the world is drawn. A horizontal pass
 * writes into a temporary target and a vertical pass writes back into the main target. The post
 * chain is built lazily, rebuilt when the window size changes, and shares its static state across
 * frames. close resets that state on logout. Any failure stops further attempts until close runs
 * again.
 */
package com.dratavia.client;

import com.dratavia.AlcoholNetwork;
import com.dratavia.AlcoholSystem;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Applies a two-pass box blur to the rendered world while the local player is heavily
 * intoxicated.
 */
@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class DrunkVision {
    private static PostChain chain;
    private static PostPass across;
    private static PostPass down;
    private static int width;
    private static int height;
    /**
     * Set after an exception so render skips every later frame. close clears it, which happens on
     * logout.
     */
    private static boolean failed;

    public static void close() {
        if (chain != null) chain.close();
        chain = null;
        across = null;
        down = null;
        failed = false;
    }

    public static float radius(int intoxication, float time) {
        // No blur below 75; the radius starts at 1 and grows by one every 10 points, capped at 3.
        if (intoxication < AlcoholSystem.BLUR_LEVEL) return 0f;
        return Math.min(3, 1 + (intoxication - AlcoholSystem.BLUR_LEVEL) / 10);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        close();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the AFTER_LEVEL stage is handled, so the blur runs once per frame on the finished
        // world.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || failed) return;
        AlcoholNetwork.State state = AlcoholClient.state(player);
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        float time = player.tickCount + partial;
        // A nonzero phase turns the blur off whatever the intoxication. Because radius only
        // returns 0 or whole numbers from 1 to 3, the 0.5 check skips exactly the no-blur case.
        float intensity = state.phase() == 0 ? radius(state.intoxication(), time) : 0f;
        if (intensity < 0.5f) return;
        RenderTarget main = minecraft.getMainRenderTarget();
        try {
            // A size change rebuilds the whole chain, so the temporary swap target always matches
            // the main target.
            if (chain == null || width != main.width || height != main.height) {
                close();
                width = main.width;
                height = main.height;
                chain = new PostChain(minecraft.getTextureManager(), minecraft.getResourceManager(), main,
                        ResourceLocation.fromNamespaceAndPath("dratavia", "shaders/post/drunk_blur.json"));
                RenderTarget swap = chain.getTempTarget("swap");
                // Horizontal pass goes from main to swap and vertical pass from swap back to main,
                // so the blurred image ends up in the main target. Each pass's direction is set
                // only once, when it is built.
                across = chain.addPass("box_blur", main, swap, true);
                down = chain.addPass("box_blur", swap, main, true);
                across.getEffect().safeGetUniform("BlurDir").set(1f, 0f);
                down.getEffect().safeGetUniform("BlurDir").set(0f, 1f);
                chain.resize(width, height);
            }
            across.getEffect().safeGetUniform("Radius").set(intensity);
            down.getEffect().safeGetUniform("Radius").set(intensity);
            chain.process(partial);
            // The post chain leaves its own target and state bound. Rebinding main and restoring
            // depth test, depth writes and no blending lets later rendering draw normally.
            main.bindWrite(true);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        } catch (Exception error) {
            // Releases any partly built chain, and the failed flag set next blocks retries every
            // frame. The main target is rebound so the frame can go on.
            close();
            failed = true;
            main.bindWrite(true);
            LogUtils.getLogger().error("Could not load Dratavia blur effect", error);
        }
    }
}
