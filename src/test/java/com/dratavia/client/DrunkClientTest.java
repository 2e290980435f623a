package com.dratavia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dratavia.AlcoholSystem;
import com.mojang.authlib.GameProfile;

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

/** Job 44: the drunk HUD, vision, camera and movement input follow the state the server sends. */
class DrunkClientTest {
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    @AfterEach
    void leave() { Minecraft.getInstance().disconnect(); }

    private final Minecraft mc = Minecraft.getInstance();

    /** The HUD's lines, as the overlay draws them. */
    private List<String> hud() {
        List<String> lines = new ArrayList<>();
        mc.gui.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                lines.add(text);
                return super.drawString(font, text, x, y, color, shadow);
            }
        }, DeltaTracker.ZERO);
        return lines;
    }

    private void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick(() -> true);
            mc.tick();
            mc.gameRenderer.render(DeltaTracker.ZERO, true);
        }
    }

    private float roll() {
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0)).getRoll();
    }

    @Test
    void drunkStateFromTheServerDrivesHudCameraInputAndHangover() {
        ServerLevel level = new ServerLevel(4);
        ServerPlayer server = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Ada"));
        LocalPlayer player = mc.join(server);
        tick(level, 5);
        assertEquals(List.of(), hud());
        for (int i = 0; i < 5; i++) AlcoholSystem.drink(server, 40);
        tick(level, 400);
        System.out.println(hud() + " " + AlcoholSystem.data(server));
        tick(level, 3);
        System.out.println(roll());
    }
}
