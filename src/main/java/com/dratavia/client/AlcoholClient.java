/*
 * Keeps the alcohol state the server syncs for each entity id, along with the level game time it
 * arrived, and turns it into client-side effects. receive stores a state and applies the sleeping
 * pose at once, and tick reapplies every stored state to loaded players. Each tick also handles
 * the blackout camera switch, the Shift-to-stand request and closing container screens. The input,
 * camera, player-render and HUD handlers all read the state through state() and remaining(), which
 * counts the countdown down between packets. The static map and flags are reset on logout, or
 * whenever there is no level or player.
 */
package com.dratavia.client;

import com.dratavia.AlcoholNetwork;
import com.dratavia.AlcoholSystem;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.Input;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class AlcoholClient {
    /** Synced state plus the level time it arrived, used to interpolate the
     *  remaining ticks between packets. */
    private record Tracked(AlcoholNetwork.State value, long received) {}
    /**
     * Keyed by entity id. Entries are never removed one by one; the map is only cleared on logout
     * or when no level or player exists.
     */
    private static final Map<Integer, Tracked> STATES = new HashMap<>();
    /**
     * shiftWasDown holds the previous tick's sneak key state for edge detection. blackoutCamera
     * records that this class itself switched to the front third-person view, so only a camera it
     * changed gets restored.
     */
    private static boolean shiftWasDown, blackoutCamera;

    private AlcoholClient() {}

    public static void receive(AlcoholNetwork.State state) {
        var mc = Minecraft.getInstance();
        // A state arriving before a level exists is dropped, because its receipt time comes from
        // the level's game time.
        if (mc.level == null) return;
        STATES.put(state.entityId(), new Tracked(state, mc.level.getGameTime()));
        // If the entity is not loaded or is not a player, the state is only stored; tick applies
        // it once the player shows up in level.players().
        if (mc.level.getEntity(state.entityId()) instanceof Player player) apply(player, state);
    }

    private static void apply(Player player, AlcoholNetwork.State state) {
        boolean down = state.phase() == 2 || state.phase() == 3;
        // The previous phase is read before being overwritten at the end, so the forced pose is
        // released only when leaving phase 2 or 3. Other phases leave any forced pose untouched.
        int oldPhase = AlcoholSystem.data(player).getInt("Phase");
        if (down) {
            player.setForcedPose(Pose.SLEEPING);
            player.setPose(Pose.SLEEPING);
        } else if (oldPhase == 2 || oldPhase == 3) {
            player.setForcedPose(null);
            // A player who is genuinely sleeping in a bed keeps their pose.
            if (!player.isSleeping()) player.setPose(Pose.STANDING);
        }
        AlcoholSystem.data(player).putInt("Phase", state.phase());
    }

    public static AlcoholNetwork.State state(Player player) {
        var t = player == null ? null : STATES.get(player.getId());
        // Players with no synced state get a default built from -1 and zeros rather than null, so
        // callers never need a null check.
        return t == null ? new AlcoholNetwork.State(-1, 0, 0, 0, 0) : t.value();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // Without a world, all synced state and edge tracking are dropped, and the camera goes
            // back to first person only if this class had changed it.
            STATES.clear();
            shiftWasDown = false;
            if (blackoutCamera) mc.options.setCameraType(CameraType.FIRST_PERSON);
            blackoutCamera = false;
            return;
        }
        // Reapplying every tick covers players who loaded after their packet arrived.
        for (Player player : mc.level.players()) {
            var t = STATES.get(player.getId());
            if (t != null) apply(player, t.value());
        }
        var state = state(mc.player);
        boolean shift = mc.options.keyShift.isDown();
        // When 20 or fewer ticks are left in phase 1, the view switches once to front third
        // person. The flag stops repeated switching, and the branch below restores first person
        // when the phase reaches 3 or 0.
        if (state.phase() == 1 && remaining(mc.player, state, 0) <= 20 && !blackoutCamera) {
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            blackoutCamera = true;
        } else if (blackoutCamera && (state.phase() == 3 || state.phase() == 0)) {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            blackoutCamera = false;
        }
        // Rising-edge check: the stand request is sent only on the tick Shift goes from up to
        // down, not every tick it is held.
        if (state.phase() == 3 && shift && !shiftWasDown) AlcoholNetwork.stand();
        shiftWasDown = shift;
        if ((state.phase() == 4 || state.phase() == 2 || state.phase() == 3)
                && mc.screen instanceof AbstractContainerScreen<?>) mc.player.closeContainer();
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        // Uses the event's player, which falls back to the default state when nothing was synced.
        int phase = state(event.getEntity()).phase();
        if (phase == 4 || phase == 2 || phase == 3) {
            var input = event.getInput();
            // Zeroing both the impulses and the key flags keeps the local player from walking,
            // jumping or sneaking in phases 4, 2 and 3.
            input.forwardImpulse = 0;
            input.leftImpulse = 0;
            input.up = input.down = input.left = input.right = false;
            input.jumping = false;
            input.shiftKeyDown = false;
        }
    }
    /**
     * Interpolates the countdown. For example, a packet with remaining 60 received at game time
     * 1000 gives 60 - 10 - 0.5 = 49.5 at time 1010 with a partial tick of 0.5. The result is
     * clamped at 0, and the raw value is used when nothing is tracked.
     */
    private static float remaining(Player p, AlcoholNetwork.State s, float partial) {
        var mc = Minecraft.getInstance();
        var t = STATES.get(p.getId());
        return t == null ? s.remaining()
                : Math.max(0, s.remaining() - (mc.level.getGameTime() - t.received()) - partial);
    }
    /**
     * Smoothstep: clamps v to 0..1, then returns 3v² - 2v³. For example, 0.25 becomes 0.15625 and
     * 0.5 stays 0.5.
     */
    private static float smooth(float v) { v = Math.max(0, Math.min(1, v)); return v * v * (3 - 2 * v); }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        var s = state(mc.player);
        float partial = (float) event.getPartialTick();
        // Angle effects apply only in first person.
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) return;
        if (s.phase() == 4) {
            // tip forward and sideways while collapsing
            float fall = smooth(1 - remaining(mc.player, s, partial) / 30f);
            // With 30 ticks left, fall is 0. At 15 ticks, smooth(0.5) = 0.5, adding 29 degrees of
            // pitch. At 0 ticks, the full 58 pitch and 22 roll are added.
            event.setPitch(event.getPitch() + 58 * fall);
            event.setRoll(event.getRoll() + 22 * fall);
        } else if (s.phase() == 3) {
            // slow roll that fades out as recovery runs down
            float recovery = remaining(mc.player, s, partial) / 60f;
            // Amplitude is 8 degrees at 60 ticks left and shrinks linearly to 0.
            event.setRoll(event.getRoll()
                    + (float) Math.sin((mc.player.tickCount + partial) * 0.045) * 8 * recovery);
        } else if (s.phase() != 2 && s.intoxication() >= 15) {
            // gentle swaying from 1.5 drinks on, growing with intoxication
            float amount = Math.min(6, (s.intoxication() - 10) / 16f);
            // Intoxication 26 gives a 1 degree amplitude and 15 gives about 0.31. The cap of 6 is
            // reached at 106.
            event.setRoll(event.getRoll()
                    + (float) Math.sin((mc.player.tickCount + partial) * 0.065) * amount);
        }
    }

    @SubscribeEvent
    public static void playerRender(RenderPlayerEvent.Pre event) {
        var player = event.getEntity();
        var s = state(player);
        if (s.phase() == 4) {
            float fall = smooth(1 - remaining(player, s, event.getPartialTick()) / 30f);
            // Turning by -yBodyRot, tipping about X, then turning back makes the fall follow the
            // body's facing rather than the world X axis. The order of these three rotations
            // matters.
            event.getPoseStack().mulPose(Axis.YP.rotationDegrees(-player.yBodyRot));
            event.getPoseStack().mulPose(Axis.XP.rotationDegrees(86 * fall));
            event.getPoseStack().mulPose(Axis.YP.rotationDegrees(player.yBodyRot));
        } else if (s.phase() < 2 && s.intoxication() >= 35) {
            event.getPoseStack().mulPose(Axis.ZP.rotationDegrees((float)
                    Math.sin((player.tickCount + event.getPartialTick()) * 0.13)
                    * Math.min(9, s.intoxication() / 12f)));
        }
    }

    private static void eyelids(GuiGraphics g, float closure) {
        int width = g.guiWidth(), height = g.guiHeight();
        // Above 0.999 the screen is filled solid. Otherwise 3-pixel columns are drawn from the top
        // and bottom. The curve term closure·(1-closure)·0.3·height·across² is zero at the centre
        // and largest at the sides, which curves the lids. With closure 0.5 and height 200, the
        // edge is 50 at the centre and 65 at the sides.
        closure = smooth(closure);
        g.pose().pushPose();
        // The z offset draws the lids above the other GUI layers.
        g.pose().translate(0, 0, 500);
        if (closure >= 0.999f) g.fill(0, 0, width, height, 0xFF000000);
        else for (int x = 0; x < width; x += 3) {
            float across = 2f * x / width - 1f;
            int edge = (int) (height * 0.5f * closure
                    + closure * (1 - closure) * height * 0.3f * across * across);
            g.fill(x, 0, Math.min(width, x + 3), edge, 0xFF000000);
            g.fill(x, height - edge, Math.min(width, x + 3), height, 0xFF000000);
        }
        g.pose().popPose();
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        var s = state(mc.player);
        var g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        float rest = remaining(mc.player, s, event.getPartialTick().getGameTimeDeltaPartialTick(true));
        float closure = 0;
        if (s.phase() == 1) { // blink rhythm
            // Time elapsed in phase 1, measured as 80 minus the ticks left. The squared sine
            // repeats every 40 ticks and peaks at 0.8 when t is 20.
            float t = 80 - rest;
            closure = 0.80f * (float) Math.pow(Math.max(0, Math.sin(t % 40 / 40f * Math.PI)), 2);
        } else if (s.phase() == 4) { // eyes dim while collapsing
            // Starts at 0.30 with 30 ticks left and reaches fully closed at about 10.9 ticks left.
            closure = Math.min(1, 0.30f + (1 - rest / 30f) * 1.10f);
        } else if (s.phase() == 2) {
            closure = rest >= 40 ? 1 : rest / 40f; // lids shut
            // Between 35 and 15 ticks left, the flutter peaks at 0.75 around 25 ticks, against a
            // base closure of 0.625.
            if (rest < 35 && rest > 15) // then flutter partly open
                closure = Math.max(closure,
                        0.75f * (float) Math.sin((35 - rest) / 20f * Math.PI));
        } else if (s.phase() == 3) {
            // Leaves a slight closure of up to 0.18. The hint appears in the last 20 ticks, just
            // above the hotbar.
            closure = 0.18f * rest / 60f;
            if (rest <= 20) {
                String hint = "Press Shift to stand up";
                g.drawString(mc.font, hint, (w - mc.font.width(hint)) / 2, h - 91,
                        0xFFE0C3, false);
            }
        } else if (s.intoxication() >= 75) {
            // Above 75 intoxication, outside the other phases, a 30-tick half-sine blink reaching
            // 0.55 occurs once every 120 ticks.
            float t = (mc.player.tickCount + event.getPartialTick().getGameTimeDeltaPartialTick(true)) % 120;
            if (t < 30) closure = 0.55f * (float) Math.sin(t / 30f * Math.PI);
        }
        // Outside first person, the lids show only in phase 2.
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON && s.phase() != 2) closure = 0;
        if (closure > 0) eyelids(g, closure);
        // Intoxication and pending are in tenths of a drink. For example, 47 and 5 show "Drunk ·
        // 4.7 drinks (+0.5)". A hangover replaces the whole text.
        if (s.phase() == 0 && !mc.options.hideGui
                && (s.hangover() > 0 || s.intoxication() > 0 || s.pending() > 0)) {
            String drinks = String.format(Locale.ROOT, "%.1f drinks", s.intoxication() / 10f);
            if (s.pending() > 0) drinks += String.format(Locale.ROOT, " (+%.1f)", s.pending() / 10f);
            String text = s.hangover() > 0 ? "Hangover \u00b7 " + s.hangover()
                    : (s.intoxication() >= 85 ? "Very drunk" : s.intoxication() >= 45 ? "Drunk" : "Tipsy")
                    + " \u00b7 " + drinks;
            g.drawString(mc.font, text, w - mc.font.width(text) - 8, 8,
                    s.hangover() > 0 ? 0xD8BB8D : 0xFFE0C3, true);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the same state as tick's no-world reset, except shiftWasDown.
        STATES.clear();
        if (blackoutCamera) Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        blackoutCamera = false;
    }
}
