/*
 * Draws the item held in the shot glass at the centre of the block, turned to follow the block's
 * FACING, and draws nothing when the stack is empty. The item renderer's own NONE display
 * transform decides its size and pose.
 */
package com.dratavia.client;

import com.dratavia.ShotGlassBlock;
import com.dratavia.ShotGlassEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;

/** Draws the shot on the counter, and nothing at all when it's empty. */
public class ShotGlassRenderer implements BlockEntityRenderer<ShotGlassEntity> {
    public ShotGlassRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(ShotGlassEntity glass, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Returns before pushing a pose, so an empty glass leaves the pose stack untouched.
        if (glass.glass.isEmpty()) return;
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Rotates about the block centre set by the translate above, negating the facing angle to
        // turn the model toward FACING.
        pose.mulPose(Axis.YP.rotationDegrees(-glass.getBlockState().getValue(ShotGlassBlock.FACING).toYRot()));
        // A fixed seed of 0, so the model looks the same on every frame.
        Minecraft.getInstance().getItemRenderer().renderStatic(glass.glass,
                ItemDisplayContext.NONE, light, overlay, pose, buffers, glass.getLevel(), 0);
        pose.popPose();
    }
}
