/*
 * Joins a client to a server player, drives drinks through AlcoholSystem on the server, and checks
 * that the client follows. It reads HUD text captured from string draws, the camera roll from a
 * posted event, whether forward input moves the player, the pose and camera type, and whether the
 * vision post chains loaded. Phases and counts are read from the server's alcohol data by key.
 * Every tick advances the server, then the client, then renders a frame, so client-side reactions
 * can run before each check.
 */
package com.dratavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dratavia.AlcoholSystem;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The drunk HUD, vision, camera sway and movement input follow the state the server sends. */
class DrunkClientTest {
    /**
     * The client is shared across tests, so leave disconnects it after each one.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private ServerLevel level;
    private ServerPlayer server;
    private LocalPlayer player;

    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    @AfterEach
    void leave() { mc.disconnect(); }

    /** The overlay's text lines this frame. */
    private List<String> hud() {
        List<String> lines = new ArrayList<>();
        // Only drawString is overridden: each string the GUI draws this frame is recorded in
        // order, and nothing else is captured.
        mc.gui.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                lines.add(text);
                return x;
            }
        }, DeltaTracker.ZERO);
        return lines;
    }

    /** One game tick on both sides with the forward key held, and a frame. */
    private void tick() {
        // Set before every tick, as the client's own input update may overwrite it.
        player.input.forwardImpulse = 1;
        level.tick(() -> true);
        mc.tick();
        mc.gameRenderer.render(DeltaTracker.ZERO, true);
    }

    private void tickUntilPhase(int phase) {
        // Ticks until the server reports the phase, at most 1,000 times, then once more so the
        // client sees it. The assertion also fails if the phase has already passed by then.
        for (int i = 0; i < 1000 && AlcoholSystem.data(server).getInt("Phase") != phase; i++) tick();
        tick();
        assertEquals(phase, AlcoholSystem.data(server).getInt("Phase"));
    }

    /** The vision's post chain: kept once loaded and run, dropped when loading or running it fails. */
    private static Object chain(Class<?> vision) {
        try {
            Field chain = vision.getDeclaredField("chain");
            chain.setAccessible(true);
            // get(null) reads the field as a static; a null result means no chain is held.
            return chain.get(null);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    private ViewportEvent.ComputeCameraAngles camera() {
        // NeoForge's post returns the event after its listeners ran, so its roll shows what the
        // handlers set.
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0));
    }

    @Test
    void hudCameraInputAndPoseFollowTheServersDrunkStateThroughCollapseAndHangover() {
        level = new ServerLevel(4);
        server = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Ada"));
        player = mc.join(server);
        tick();
        assertEquals(List.of(), hud());
        double z = player.getZ();
        tick();
        // With yaw 0, forward points to +z, so a rising z means forward input moved the player.
        assertTrue(player.getZ() > z, "a sober player walks");

        for (int i = 0; i < 8; i++) AlcoholSystem.drink(server, 4);
        // Stops once intoxication reaches 60, which the HUD check expects to read as 6.0 drinks.
        for (int i = 0; i < 1000 && AlcoholSystem.data(server).getInt("Intoxication") < 60; i++) tick();
        assertTrue(hud().get(0).startsWith("Drunk \u00b7 6.0 drinks"), hud().toString());
        tick();
        assertNotEquals(0, camera().getRoll(), "the view sways");

        for (int i = 0; i < 5; i++) AlcoholSystem.drink(server, 4);
        tickUntilPhase(AlcoholSystem.FALLING);
        assertNotNull(chain(DrunkVision.class), "the drunk blur ran");
        // Ten ticks let the fall begin before z is sampled; ten more with forward held must then
        // leave it within 0.01.
        for (int i = 0; i < 10; i++) tick();
        z = player.getZ();
        for (int i = 0; i < 10; i++) tick();
        assertEquals(z, player.getZ(), 0.01, "a collapsing player cannot walk");
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType(), "the view leaves the falling body");

        tickUntilPhase(AlcoholSystem.BLACKOUT);
        assertEquals(Pose.SLEEPING, player.getPose());
        tickUntilPhase(AlcoholSystem.DOWN);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        for (int i = 0; i < 60; i++) tick();
        assertTrue(hud().contains("Press Shift to stand up"), hud().toString());
        // Shift is held for one tick and released, and the next tick is expected to stand the
        // player back up into the normal phase.
        mc.options.keyShift.setDown(true);
        tick();
        mc.options.keyShift.setDown(false);
        tick();
        assertEquals(AlcoholSystem.NORMAL, AlcoholSystem.data(server).getInt("Phase"));
        assertEquals(Pose.STANDING, player.getPose());
        assertTrue(hud().contains("Hangover \u00b7 100"), hud().toString());
        assertNotNull(chain(HangoverVision.class), "the hangover smear runs");
    }

    @Test
    void theClientHearsThatOneSipOfSpiritHasWornOff() {
        level = new ServerLevel(4);
        server = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Bo"));
        player = mc.join(server);
        AlcoholSystem.drink(server, 4);
        // Waits up to 200 ticks for the pending drink to be absorbed; a single drink of 4 should
        // then show as 1.0 drinks.
        for (int i = 0; i < 200 && AlcoholSystem.data(server).getInt("Pending") > 0; i++) tick();
        assertTrue(hud().get(0).startsWith("Tipsy \u00b7 1.0 drinks"), hud().toString());
        for (int i = 0; i < 5000 && AlcoholSystem.data(server).getInt("Intoxication") > 0; i++) tick();
        // One extra tick so the client receives the zero the server just reached.
        tick();
        assertEquals(0, AlcoholClient.state(player).intoxication());
        assertEquals(List.of(), hud());
    }
}
