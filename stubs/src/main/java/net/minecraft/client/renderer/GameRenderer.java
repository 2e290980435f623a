// Stand-in for Minecraft's GameRenderer: only the members dratavia calls, and a frame: the camera
// and its angles, the level's stages, entities and block entities, the hands in first person, then the overlay.
// Everything is drawn into buffers that draw nothing; NeoForge's events are posted where the host
// posts them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Runs a frame's order of events without drawing. Only the stages AFTER_SKY,
 * AFTER_TRANSLUCENT_BLOCKS and AFTER_LEVEL are posted; NeoForge's other stages, such as
 * AFTER_ENTITIES, never fire.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera getMainCamera() { return mainCamera; }

    /** One frame: the level when asked and there is one, then the overlay. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        // With no level, or when renderLevel is false, the overlay is skipped too, while Minecraft
        // still draws the GUI and any open screen.
        if (!renderLevel || minecraft.level == null || minecraft.getCameraEntity() == null) return;
        renderLevel(deltaTracker);
        minecraft.gui.render(new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource()), deltaTracker);
    }

    private void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Entity viewer = minecraft.getCameraEntity();
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        mainCamera.setup(minecraft.level, viewer, !firstPerson, !firstPerson, partialTick);
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick,
                mainCamera.getYRot(), mainCamera.getXRot(), 0));
        mainCamera.setRotation(angles.getYaw(), angles.getPitch());

        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.ZP.rotationDegrees(angles.getRoll()));
        pose.mulPose(Axis.XP.rotationDegrees(mainCamera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(mainCamera.getYRot() + 180f));
        Matrix4f modelView = new Matrix4f(pose.last().pose());
        var window = minecraft.getWindow();
        // The field of view is fixed at 70 degrees and the far plane at 256, while Minecraft uses
        // the FOV option, NeoForge's FOV event and the render distance.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70),
                (float) window.getGuiScaledWidth() / window.getGuiScaledHeight(), 0.05f, 256f);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();

        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, modelView, projection, deltaTracker);
        Vec3 camera = mainCamera.getPosition();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == viewer && firstPerson) continue;
            minecraft.getEntityRenderDispatcher().render(entity, entity.getX() - camera.x, entity.getY() - camera.y,
                    entity.getZ() - camera.z, entity.getYRot(), partialTick, pose, buffers,
                    LevelRenderer.getLightColor(minecraft.level, entity.blockPosition()));
        }
        for (BlockEntity blockEntity : minecraft.level.blockEntitiesForRendering())
            minecraft.getBlockEntityRenderDispatcher().render(blockEntity, partialTick, pose, buffers);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, modelView, projection, deltaTracker);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, modelView, projection, deltaTracker);

        if (firstPerson && !minecraft.options.hideGui && minecraft.player != null)
            for (InteractionHand hand : InteractionHand.values())
                NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), buffers,
                        LevelRenderer.getLightColor(minecraft.level, minecraft.player.blockPosition()), partialTick,
                        minecraft.player.getItemInHand(hand)));
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f modelView, Matrix4f projection,
                       DeltaTracker deltaTracker) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, modelView, projection, deltaTracker, mainCamera));
    }
}
