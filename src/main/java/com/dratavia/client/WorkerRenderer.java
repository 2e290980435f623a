package com.dratavia.client;

import com.dratavia.BarWorker;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Renders hired barkeeps as player models, classic or slim to match their skin, in the uniform
 * their skin carries, with the glass or drink in hand and their speech above the head.
 */
public class WorkerRenderer extends MobRenderer<BarWorker, PlayerModel<BarWorker>> {

    private final PlayerModel<BarWorker> wide;
    private final PlayerModel<BarWorker> slim;

    public WorkerRenderer(EntityRendererProvider.Context ctx) {
        // The classic model is the default and is kept in wide; render() picks wide or slim per
        // worker.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.wide = this.getModel();
        this.slim = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(BarWorker entity) {
        return PatronSkins.get(entity.skin());
    }

    @Override
    protected void scale(BarWorker entity, PoseStack poseStack, float partialTick) {
        // 15/16 on every axis, the same size as patrons.
        poseStack.scale(0.9375f, 0.9375f, 0.9375f);
    }

    /** No vanilla nametag; the speech bubble takes its place. */
    @Override
    protected boolean shouldShowName(BarWorker entity) {
        return false;
    }

    @Override
    public void render(BarWorker entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // The models are shared between workers, so the arm mesh and the carry pose are set per
        // worker before super draws.
        this.model = entity.slim() ? this.slim : this.wide;
        // A glass or drink in hand is carried forward; an empty hand hangs.
        this.getModel().rightArmPose = entity.getMainHandItem().isEmpty()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        // Speech shows within 32 blocks, like a patron's.
        if (entity.speech().isEmpty() || this.entityRenderDispatcher.distanceToSqr(entity) > 32 * 32) return;
        speech(Component.literal(entity.speech()), poseStack, bufferSource, packedLight,
                entity.getBbHeight() + 0.55f);
    }

    /**
     * Billboarded speech at height y: wrapped to the patrons' width, centred per line, stacked
     * upward from y, backed and also drawn see-through like a nametag.
     */
    private void speech(Component text, PoseStack poseStack, MultiBufferSource buffers, int packedLight, float y) {
        poseStack.pushPose();
        poseStack.translate(0, y, 0);
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // One font pixel is 0.025 blocks; the negative y turns the font's y axis upward.
        poseStack.scale(0.025f, -0.025f, 0.025f);
        Matrix4f matrix = poseStack.last().pose();
        Font font = this.getFont();
        List<FormattedCharSequence> lines = font.split(text, PatronRenderer.SPEECH_WIDTH);
        int bg = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25f) * 255) << 24;
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            float x = -font.width(line) / 2f;
            // The last line sits on y and earlier lines stack 10 font pixels each above it.
            float ly = (i - (lines.size() - 1)) * 10f;
            font.drawInBatch(line, x, ly, 0x20FFFFFF, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, bg, packedLight);
            font.drawInBatch(line, x, ly, 0xFFFFFFFF, false, matrix, buffers, Font.DisplayMode.NORMAL, 0, packedLight);
        }
        poseStack.popPose();
    }
}
