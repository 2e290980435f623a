/*
 * Drives client-side smoking visuals: a per-tick pass over players keeps a smoothed arm-raise
 * value and an exhale countdown per entity id, and renderers call the tip-capture methods to spawn
 * smoke at the lit end of an item. worldView caches inverse view and clip matrices at the
 * AFTER_SKY stage, so the capture methods rely on it having run earlier in the same frame to map a
 * render-space point back into the world. emitNow throttles tip smoke per entity by game time.
 * Both maps are keyed by entity id, pruned each tick of ids the level no longer holds, and cleared
 * on logout.
 */
package com.dratavia.client;

import com.dratavia.CigarItem;
import com.dratavia.Dratavia;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Client-side cigar and pipe effects: puffing lift, exhaled smoke and
 * smoke from the lit tip. */
@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class CigarEffects {
    /**
     * Per-entity puff state: old and lift are the previous and current raise values (0 to 1) that
     * lift() interpolates between, exhale counts down the ticks of a breath cloud, and arm is the
     * side the cigar was last used with.
     */
    private static class Motion {
        float old, lift; int exhale; HumanoidArm arm = HumanoidArm.RIGHT;
    }
    private static final Map<Integer, Motion> MOTION = new HashMap<>();
    /**
     * Game tick of the last tip emission per entity id, read and written only by emitNow.
     */
    private static final Map<Integer, Long> LAST_EMBER = new HashMap<>();
    /**
     * Both matrices are overwritten each frame by worldView and read by the capture methods, so a
     * capture that runs before AFTER_SKY uses the previous frame's values.
     */
    private static final Matrix4f VIEW_TO_WORLD = new Matrix4f();
    private static final Matrix4f CLIP_TO_WORLD = new Matrix4f();

    @SubscribeEvent
    public static void worldView(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY)
            return;
        // The inverse turns a camera-space point into an offset in world axes relative to the
        // camera, which the capture methods then add to the camera position.
        VIEW_TO_WORLD.set(event.getPoseStack().last().pose()).invert();
        // Projection times model-view, inverted, takes a clip-space point back into that same
        // camera-relative world offset.
        CLIP_TO_WORLD.set(event.getProjectionMatrix())
            .mul(event.getModelViewMatrix()).invert();
    }

    private static boolean emitNow(LivingEntity entity, boolean puff,
                                   boolean inMouth) {
        long tick = Minecraft.getInstance().level.getGameTime();
        // Minimum ticks between emissions: 2 while puffing, 5 for a mouth item, 10 otherwise.
        int period = puff ? 2 : inMouth ? 5 : 10;
        Long last = LAST_EMBER.get(entity.getId());
        // With last = 100 and period 5, ticks 101 to 104 are suppressed and 105 emits; if the
        // clock is now behind the stored tick, it emits and restarts from the new tick.
        if (last != null && tick >= last && tick - last < period)
            return false;
        LAST_EMBER.put(entity.getId(), tick);
        return true;
    }

    /** Smoothed puffing lift, 0 = rested, 1 = raised. */
    public static float lift(int id, float partial) {
        Motion m = MOTION.get(id);
        if (m == null)
            return 0;
        // Linear blend of the last two tick values by partial, then the smoothstep 3v²−2v³; v =
        // 0.25 gives 0.15625, v = 0.5 stays 0.5.
        float v = m.old + (m.lift - m.old) * partial;
        return v * v * (3 - 2 * v);
    }

    /** {@link #lift} gated to the arm the cigar was last used with. */
    public static float lift(int id, HumanoidArm arm, float partial) {
        Motion m = MOTION.get(id);
        // Returns 0 for the other arm and for ids with no state.
        return m != null && m.arm == arm ? lift(id, partial) : 0;
    }

    /** Starts the exhaled smoke cloud for the given entity. */
    public static void exhale(int id) {
        // The tick loop decrements first and only emits below 20, so 24 gives four silent ticks
        // followed by twenty ticks of smoke.
        MOTION.computeIfAbsent(id, k -> new Motion()).exhale = 24;
    }

    /** Smoke from the tip of an item rendered in the world. */
    public static void captureRenderedTip(LivingEntity entity, ItemStack cigar,
                                          PoseStack pose, boolean inMouth) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !CigarItem.lit(cigar))
            return;
        // The local player seen in first person is skipped here; captureFirstPersonTip covers that
        // view.
        if (entity == mc.player && mc.getCameraEntity() == entity &&
            mc.options.getCameraType().isFirstPerson())
            return;
        boolean puff = entity.isUsingItem()
            && entity.getUseItem().getItem() instanceof CigarItem;
        if (!emitNow(entity, puff, inMouth))
            return;
        // The tip sits at (0, tipY, tipZ) in the item's own space; the pose takes it to camera
        // space, then VIEW_TO_WORLD rotates it into world axes.
        Vector3f local = pose.last().pose().transformPosition(
            new Vector3f(0, (float) CigarItem.tipY(cigar),
                (float) CigarItem.tipZ(cigar)), new Vector3f());
        VIEW_TO_WORLD.transformPosition(local);
        Vec3 origin = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 tip = origin.add(local.x, local.y, local.z);
        spawnEmber(tip, puff ? 2 : 1);
    }

    /** Smoke from the tip of a cigar or pipe held in first person. */
    public static void captureFirstPersonTip(LivingEntity entity, ItemStack cigar,
                                             PoseStack pose, boolean inMouth) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !CigarItem.lit(cigar))
            return;
        boolean puff = entity.isUsingItem()
            && entity.getUseItem().getItem() instanceof CigarItem;
        if (!emitNow(entity, puff, inMouth))
            return;
        // The point goes through the item pose and the current model-view and projection into clip
        // space, then back through the world's inverse clip matrix, giving the world offset that
        // appears at the same screen spot.
        Vector4f point = new Vector4f(0, (float) CigarItem.tipY(cigar),
            (float) CigarItem.tipZ(cigar), 1);
        pose.last().pose().transform(point);
        RenderSystem.getModelViewMatrix().transform(point);
        RenderSystem.getProjectionMatrix().transform(point);
        CLIP_TO_WORLD.transform(point);
        // Perspective divide; without it the coordinates stay scaled by w.
        point.div(point.w);
        Vec3 tip = mc.gameRenderer.getMainCamera().getPosition()
            .add(point.x, point.y, point.z);
        spawnEmber(tip, puff ? 2 : 1);
    }

    private static void spawnEmber(Vec3 tip, int count) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null)
            return;
        // Particles fan out around the tip: with count 2, x offsets are −0.0025 and +0.0025, y
        // offsets 0 and 0.004, upward speeds 0.009 and 0.011.
        for (int i = 0; i < count; i++)
            level.addParticle(Dratavia.CIGAR_SMOKE.get(),
                tip.x + (i - (count - 1) * .5) * .005, tip.y + i * .004,
                tip.z, 0, .009 + i * .002, 0);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Entity ids belong to one connection, so state is dropped before any later world can
        // reuse them.
        MOTION.clear();
        LAST_EMBER.clear();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused())
            return;
        // Prunes state for entities the level no longer returns.
        MOTION.keySet().removeIf(id -> mc.level.getEntity(id) == null);
        LAST_EMBER.keySet().removeIf(id -> mc.level.getEntity(id) == null);
        for (AbstractClientPlayer player : mc.level.players()) {
            Motion m = MOTION.computeIfAbsent(player.getId(), k -> new Motion());
            // Saves the current value as old before stepping it, so lift() can interpolate across
            // the tick.
            m.old = m.lift;
            boolean using = player.isUsingItem()
                && player.getUseItem().getItem() instanceof CigarItem;
            if (using)
                m.arm = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? player.getMainArm()
                    : player.getMainArm().getOpposite();
            // Raised only during the first 32 ticks of use; at 0.125 per tick a full raise takes 8
            // ticks, and the arm lowers again after tick 32 even while still in use.
            boolean up = using && player.getTicksUsingItem() < 32;
            m.lift = Math.max(0, Math.min(1, m.lift + (up ? .125f : -.125f)));
            Vec3 forward = player.getLookAngle();
            // Mouth point: 0.18 below the eyes and 0.26 ahead along the look direction.
            Vec3 lips = player.getEyePosition()
                .add(0, -0.18, 0)
                .add(forward.scale(.26));
            if (m.exhale > 0) {
                m.exhale--;
                if (m.exhale < 20) {
                    // Smoke leaves along the look direction plus 15% of the player's own motion,
                    // so the cloud keeps up with a moving player.
                    Vec3 v = forward.scale(.038)
                        .add(player.getDeltaMovement().scale(0.15));
                    // Three particles side by side, x offsets −0.018, 0 and 0.018, with the middle
                    // one 0.012 higher.
                    for (int i = 0; i < 3; i++)
                        mc.level.addParticle(Dratavia.CIGAR_SMOKE.get(),
                            lips.x + (i - 1) * .018, lips.y + (i % 2) * .012,
                            lips.z, v.x + (i - 1) * .003,
                            v.y + .003 + i * .001, v.z);
                }
            }
        }
    }
}
